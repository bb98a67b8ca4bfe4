/*
 * Names a role and flags it as local, which is the default when no flag is given. Equality and
 * hashing use the name only.
 */
package de.seldadex.xmlpipe.security.acegi;

public class GlobalRole
{

    private        String  _name = null;
    private        boolean _local;

    public GlobalRole(final String name) {
        this._local =       true;
        this._name =        name;
    }

    public GlobalRole(final String name, final boolean local) {
        this(name);
        this._local = local;
    }

    /**
     * @return the _local
     */
    public boolean isLocal() {
        return _local;
    }

    /**
     * @param local the _local to set
     */
    public void setLocal(final boolean local) {
        this._local = local;
    }

    /**
     * @return the name of the role
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the _name to set
     */
    public void setName(final String name) {
        this._name = name;
    }
    
    @Override
    public boolean equals(final Object obj) {
        // A GlobalRole with a null name equals no GlobalRole, not even itself. Any other object
        // type falls back to identity and so is never equal.
        if(obj instanceof GlobalRole) {
            if(this.getName() != null) {
                return this.getName().equals(((GlobalRole)obj).getName());
            }
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.getName() != null ? this.getName().hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the bare name, which may be null.
        return this.getName();
    }
}
