/*
 * Base for objects stored in database rows. An id of zero or below means not yet saved, and
 * hashCode is the id.
 */
package org.brinelia.objects;

public abstract class PersistentObject implements Persistable {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isNew(){
		return this.id <= 0;
	}
	
	@Override
	public boolean equals( Object obj ) {
		if( obj instanceof PersistentObject ) {
			PersistentObject pobj = (PersistentObject) obj;
			// Objects are equal only when both are saved with the same id. An unsaved object is
			// not even equal to itself.
			if (pobj != null && ! pobj.isNew() && ! isNew() ) {
				return pobj.getId() == getId();
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
