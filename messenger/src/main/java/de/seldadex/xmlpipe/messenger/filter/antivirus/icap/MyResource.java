package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 *Class that provides methods for resource name.
 * 
 */
class MyResource {
	static void setResourcePropertyFileName(String name) {
		// Each call appends to the current value. Two calls with "x" give
		// "com.symantec.scanengine.api.xx".
		MyResource.fileName = MyResource.fileName + name;
	}
	
	static String getResourcePropertyFileName() {
		return MyResource.fileName;
	}
	static String fileName = "com.symantec.scanengine.api."; //the default resource property filename
}
