/*
 * Entry edited in a 20-column TextField seeded from the stored text, with a new field built on
 * each getEditor call. Editable fields copy into the stored text only when their action event
 * fires, which AWT sends on Enter. getValue reads the latest field and getDisplayableValue the
 * stored text, so text typed without pressing Enter shows only through getValue.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WizardStringEntry extends WizardEntry implements ActionListener {

	private String text;
	private TextField editor;
	
	public WizardStringEntry(Object id, String name,String question){
		super(id,name,question);
	}

	public WizardStringEntry(Object id, String name,String question,String text){
		this(id,name,question);
		this.text = text;
	}
	
	public String getValue() { 
		if (editor != null) return editor.getText();
		return text;
	}
	
	public void setValue(String text) { this.text = text;}	
	
	public String getDisplayableValue() {
		if (text == null) return "";
		return text;
	}
		
	public Component getEditor(){
		editor = new TextField(20);
		editor.setText(text);
		if(isEditable()) {
			editor.addActionListener(this);
		}
		else {
			editor.setEditable(false);
		}
	
		return editor;
	}
	
	public void actionPerformed(ActionEvent e){
		this.setValue(((TextComponent) e.getSource()).getText());
	}	

}
