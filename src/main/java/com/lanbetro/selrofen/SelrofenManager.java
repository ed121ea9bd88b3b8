/*
 * Holds a replaceable SelrofenStatus and derives its error state from it. Setting the status to
 * null makes isErrorState throw.
 */
package com.lanbetro.selrofen;

public class SelrofenManager {

	public SelrofenStatus status;
	
	public SelrofenManager() {
		this.status = null;
				this.status = new SelrofenStatus(1);
	}
	
	public boolean isErrorState() {
		return status.isError();
	}
	
	public SelrofenStatus getStatus() {
		return status;
	}
	
	public void setStatus(SelrofenStatus status) {
		this.status = status;
	}
}
