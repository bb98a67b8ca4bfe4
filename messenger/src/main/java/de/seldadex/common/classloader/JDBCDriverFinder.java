package de.seldadex.common.classloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.sql.Driver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * JDBCDriverFinder class will search for JDBC classes in some rep and return those classes which were found.
 */
public class JDBCDriverFinder extends ClassLoader {
    /**
     * Holds only classes this loader defined itself, keyed by the requested name. Classes found
     * through the system loader are not stored.
     */
    private Hashtable<String, Class> _classes = new Hashtable<String, Class>();
    private File _startingPoint;

    /**
     * Stays true when the constructor gets null, since the archive check is skipped.
     */
    boolean _isArchive = true; // default

    /**
     * Constructor which initializes this Loader with a directory that it should start searching.
     *
     * @param file File describing starting point which will be searched for JDBC drivers.
     * @throws IllegalArgumentException file point will be tested as directory or archive file
     */
    public JDBCDriverFinder(File file) throws IllegalArgumentException {
        _startingPoint = file;

        if (file != null) {
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("Repository %s doesn't exist!", file.getAbsolutePath()));
            }

            if (!file.canRead()) {
                throw new IllegalArgumentException(String.format("Don't have read access for file %s", file.getAbsolutePath()));
            }

            // A directory cannot be opened as a zip file, so this clears _isArchive for
            // directories. A readable plain file that is not a zip is then rejected below.
            checkIfZipOrJarArchive();

            if (!file.isDirectory() && !_isArchive) {
                throw new IllegalArgumentException(file.getAbsolutePath() + " is not a directory or zip/jar file" +
                        " or if it's a zip/jar file then it is corrupted.");
            }
        }
    }

    /**
     * Helper method which test class <code>clazz</code> if it implements interface 'Driver'. Also test if class is not
     * 'abstract' and test if class exists as file.class, if starting point is a directory.
     *
     * @param clazz Class to test
     * @return valid <code>clazz</code> instance or <code>null</code> if clazz is not a valid Jdbc Driver class.
     */
    protected Class checkDriver(Class clazz) {
        try {
            if (clazz == null || !(Driver.class.isAssignableFrom(clazz))) {
                return null; // this is not jdbc driver class
            }

            if (!_isArchive) {
                // In directory mode, only classes backed by a .class file under the starting point
                // pass. Classes resolved from the system class path are not accepted in this mode
                // unless such a file exists.
                String resourcePath = clazz.getName().replace('.', File.separatorChar) + ".class";
                File file = new File(_startingPoint, resourcePath);

                if (!file.exists()) {
                    return null; // this class exists only in jar & not on harddisk
                }
            }

            // Interfaces also carry the ABSTRACT modifier, so interfaces extending Driver are
            // excluded as well.
            if ((clazz.getModifiers() & Modifier.ABSTRACT) != 0) {
                trace(clazz.getName() + " is abstract!");
                return null; // this is abstract driver, not good
            }

            return clazz; // we have a valid jdbc driver class
        } catch (Exception ex) {
            trace("Error in checkClass " + clazz.getName());
            return null;
        }
    }

    private void checkIfZipOrJarArchive() {
        ZipFile zipfile = null;

        try {
            // Opened only as a probe and closed in the finally block. Both failure kinds mean "not
            // an archive".
            zipfile = new ZipFile(_startingPoint);
        } catch (ZipException zex) {
            _isArchive = false;
        } catch (IOException ex) {
            _isArchive = false;
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException ex1) {
                // ignore
            }
        }
    }

    /**
     * Walks the tree recursively and builds class names from directory names: "a/b/C.class" under
     * the start gives "a.b.C". On interrupt it returns null; the interrupt flag stays set, so each
     * enclosing level stops at its next entry.
     */
    private Vector<String> getDirectoryFiles(String packageName, File file, Vector<String> vector) {
        String[] as = file.list();

        if (as != null) {
            for (int i = 0; i < as.length; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }

                String className = null;

                if (packageName != null) {
                    className = packageName + "." + as[i].replace(File.separatorChar, '.');
                } else {
                    className = as[i].replace(File.separatorChar, '.');
                }

                if (className.endsWith(".class")) {
                    // Removes the 6-character ".class" suffix. Nested classes such as
                    // "Outer$Inner" are kept as well.
                    className = className.substring(0, className.length() - 6);

                    vector.addElement(className);
                } else {
                    // Entries that are neither class files nor directories are skipped.
                    File file1 = new File(file.getPath() + File.separatorChar + as[i]);

                    if (file1.isDirectory()) {
                        getDirectoryFiles(className, file1, vector);
                    }
                }
            }
        }

        return vector;
    }

    private Class getDriver(String className) {
        Class clazz = loadClass(className, true);

        return checkDriver(clazz);
    }

    /**
     * Returns the JDBC driver classes found at the starting point.
     *
     * @return JDBC driver classes.
     */
    public Vector<Class> getDrivers() {
        // Every class listed at the starting point is loaded. Names that fail to load or are not
        // usable drivers are left out.
        Vector<Class> vector = new Vector<Class>(50);
        Vector<String> entries = getEntries(_startingPoint);

        if (entries == null) {
            return vector;
        }

        Enumeration enumeration = entries.elements();

        while (enumeration.hasMoreElements()) {
            String className = (String) enumeration.nextElement();
            Class clazz = getDriver(className);

            if (clazz != null) {
                vector.addElement(clazz);
            }
        }

        return vector;
    }

    private Vector<String> getEntries(File file) {
        Vector<String> vector = new Vector<String>(100);

        if (_isArchive) {
            trace("getZipOrJarEntries()");

            return getZipOrJarEntries(file, vector);
        } else {
            trace("getDirectoryFiles()");

            return getDirectoryFiles(null, file, vector);
        }
    }

    /**
     * Zip entry names always use '/', whatever the platform separator. An unreadable archive
     * yields null.
     */
    private Vector<String> getZipOrJarEntries(File file, Vector<String> vector) {
        try {
            ZipFile zipfile = new ZipFile(file);
            Enumeration enumeration = zipfile.entries();

            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                String entryName = entry.getName();

                if (entryName.endsWith(".class")) {
                    entryName = entryName.substring(0, entryName.length() - 6);

                    vector.addElement(entryName.replace('/', '.'));
                }
            }

            zipfile.close();
        } catch (IOException ex) {
            System.out.println(ex);
            ex.printStackTrace();

            return null;
        }

        return vector;
    }

    /**
     * Reads until length bytes have arrived or the stream ends; on an early end, the rest of the
     * array stays zero. The stream is closed after reading.
     */
    private byte[] loadBytesFromStream(InputStream inputstream, int length) throws IOException {
        byte abyte0[] = new byte[length];

        for (int offset = 0; length > 0;) {
            int read = inputstream.read(abyte0, offset, length);

            if (read == -1) {
                break;
            }

            offset += read;
            length -= read;
        }

        if (inputstream != null) {
            inputstream.close();
        }

        return abyte0;
    }

    /**
     * Loads the class <code>className</code> and defines it.
     * Returns <code>null</code> if the class couldn't be loaded.
     *
     * @param className name of the Class to load
     * @param resolve   true: resolve class if we cannot find class as resource; false: dont resolve
     * @return Loaded class
     * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
     */
    @Override
    public Class<?> loadClass(String className, boolean resolve) {
        // Lookup order is this loader's cache, then the system class loader, then the starting
        // point. Failures never throw; they end in a null return.
        trace("Loading: " + className);

        Class clazz = _classes.get(className);

        if (clazz != null) {
            return clazz;
        }

        try {
            clazz = findSystemClass(className);

            if (clazz != null) {
                return clazz;
            }
        } catch (Throwable throwable) {
            // ignore me
        }

        try {
            byte abyte0[] = null;

            if (!_isArchive) {
                abyte0 = loadClassFromFile(className);
            } else {
                abyte0 = loadClassFromJar(className);
            }

            if (abyte0 == null) {
                return null;
            }

            // A null name lets the class name come from the bytes themselves.
            clazz = defineClass(null, abyte0, 0, abyte0.length);

            if (resolve) {
                resolveClass(clazz);
            }

            // Cached under the requested name so a repeated request returns the same class instead
            // of defining it a second time.
            _classes.put(className, clazz);

            return clazz;
        } catch (Throwable throwable) {
            trace(throwable + " " + className);
        }

        return null;
    }

    /**
     * if we classsources are in the file system
     *
     * @param className classename
     * @return content of classfile
     * @throws IOException error on read from file system
     */
    public byte[] loadClassFromFile(String className) throws IOException {
        // Example: "com.x.Driver" maps to com/x/Driver.class under the starting point, using the
        // platform separator.
        String resourcePath = className.replace('.', File.separatorChar) + ".class";
        FileInputStream fileinputstream = null;

        fileinputstream = new FileInputStream(_startingPoint + File.separator + resourcePath);
        return loadBytesFromStream(fileinputstream, fileinputstream.available());
    }

    /**
     * if we classsources are in a jar-file
     *
     * @param className classename
     * @return content of classfile
     * @throws IOException error on read from file system
     */
    private byte[] loadClassFromJar(String className) throws IOException {
        String entryName = className.replace('.', '/') + ".class";
        byte abyte0[];
        // The archive is reopened for every class and closed in the finally block.
        ZipFile zipfile = new ZipFile(_startingPoint);

        try {
            ZipEntry zipEntry = zipfile.getEntry(entryName);

            if (zipEntry == null) {
                abyte0 = null;

                return abyte0;
            }

            // An entry of unknown size reports -1, which fails the array allocation. loadClass
            // catches that failure and returns null.
            abyte0 = loadBytesFromStream(zipfile.getInputStream(zipEntry), (int) zipEntry.getSize());
        } finally {
            zipfile.close();
        }

        return abyte0;
    }

    /**
     * Put out userinformations. Does nothing by default; override this to enable tracing.
     *
     * @param msg Text which should be shown
     */
    protected void trace(String msg) {
    }
}
