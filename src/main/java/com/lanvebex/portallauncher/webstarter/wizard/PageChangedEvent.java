/*
 * Carries a back or next page change to the page's listener, which answers once by accept, refuse
 * or setPage; each answer calls back into the wizard and then clears it, so any later answer does
 * nothing.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.util.EventObject;

public class PageChangedEvent extends EventObject {

    public final static int BACK=0;
    public final static int NEXT=1;

    private Wizard wiz;
    private int type;

    public PageChangedEvent(Wizard wiz, WizardPage page, int type){
	super(page);
	this.wiz=wiz;
	this.type=type;
    }

    public Wizard getWizard(){
	return wiz;
    }

    public int getType(){
	return type;
    }

    public void accept(){
	if(wiz==null)
	    return;
	wiz.accept(this);
	wiz=null;
    }

    public void refuse(String s){
	if(wiz==null)
	    return;
	wiz.refuse(this,s);
	wiz=null;
    }

    public void setPage(WizardPage nextPage){
	if(wiz==null)
	    return;
	wiz.renderPage(nextPage,BACK);
	wiz=null;
    }
}
