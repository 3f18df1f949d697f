/*
 * Describes one selectable option: a label plus checked and enabled flags.
 */
package com.seldevan.scancard.billing;

public class ScanOption {
	
	boolean checked;
	String label;
	/**
	 * New options start enabled and unchecked until set otherwise.
	 */
	boolean enabled = true;
	
	public String getLabel() {
		return label;
	}
	
	public boolean isChecked() {
		return checked;
		
	}
	
	public boolean isEnabled() {
		return enabled;
		
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
