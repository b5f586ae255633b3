/*
 * Entry shown as a read-only eight-row TextArea holding the stored text, which changes only
 * through the four-argument constructor or setValue.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;
import java.awt.TextArea;

public class WizardStaticTextEntry extends WizardEntry {

	private String text;
	
	public WizardStaticTextEntry(Object id, String name,String question){
		super(id,name,question);
	}

	public WizardStaticTextEntry(Object id, String name,String question,String text){
		super(id,name,question);
		this.text = text;
	}
	
	public String getValue() {return text;}
	
	public void setValue(String text) { this.text = text;}	
	
	/**
	 * A null text, as left by the three-argument constructor, displays as an empty string.
	 */
	public String getDisplayableValue() {
		if (text == null) return "";
		return text;
	}
		
	public Component getEditor(){
		TextArea ta = new TextArea(getValue());
		ta.setRows(8);
		ta.setEditable(false);
		return ta;
	}

}
