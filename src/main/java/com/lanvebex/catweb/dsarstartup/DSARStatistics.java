/*
 * Collects per-archive usage statistics for DSARs and shows a small AWT window whose buttons write
 * reports. addDSAR registers each archive's entries by name in one shared table that maps a name
 * to a DataInfo pointing back to its DSARInfo. setDataIsUsed later marks a name as used, and the
 * three dump methods read that table and the list of DSARInfo records. Reports go to the file
 * passed to the constructor, or to System.out when it cannot be opened, and each report starts
 * with the step name typed into the window.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class DSARStatistics
implements ActionListener, ItemListener {
	/**
	 * DSARInfo records in the order addDSAR received them; dumpSummary and dumpDSARStats walk this
	 * list.
	 */
	Vector allDSARInfo;
	/**
	 * Maps each class or resource name to its DataInfo across all archives; a name added again by
	 * a later archive replaces the earlier entry, so lookups and the per-name dumps see only the
	 * later archive's entry.
	 */
	Hashtable classesToDataInfo;
	TextField stepNameField;
	String filename;
	PrintStream out;
	Button dumpSummary;
	Choice dsarCB;
	Button dumpDSAR;
	Button dumpFullAll;
	Checkbox trackFirstDSARUsageCheck;
	/**
	 * Passed to DataInfo.setIsUsed on each mark and toggled by the checkbox, so a change affects
	 * only marks made after it.
	 */
	boolean trackFirstDSARUsage = false;
	
	public DSARStatistics(String filename) {
		// Defaults to standard output and keeps it if the file stream cannot be created, since
		// that exception is swallowed.
		out = System.out;
		try {
			out = new PrintStream(new FileOutputStream(filename));
		} catch (Exception e) {}
		allDSARInfo = new Vector();
		classesToDataInfo = new Hashtable();
		Frame f = new Frame("DSARStatistics");
		GridBagLayout gbl = new GridBagLayout();
		f.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		Label stepLbl = new Label("Step name:");
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx=0; gbc.gridy=0; gbc.gridwidth=1;
		gbl.setConstraints(stepLbl, gbc);
		f.add(stepLbl);
		stepNameField = new TextField(20);
		gbc.gridx++; gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbl.setConstraints(stepNameField, gbc);
		f.add(stepNameField);
		Label summaryLbl = new Label("Summary:");
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth=1; gbc.gridx=0; gbc.gridy++;
		gbl.setConstraints(summaryLbl, gbc);
		f.add(summaryLbl);
		dumpSummary = new Button("dump");
		dumpSummary.addActionListener(this);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridx++; gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbl.setConstraints(dumpSummary, gbc);
		f.add(dumpSummary);
		Label usedClassesLbl = new Label("Used classes from:");
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth=1; gbc.gridx=0; gbc.gridy++;
		gbl.setConstraints(usedClassesLbl, gbc);
		f.add(usedClassesLbl);
		dsarCB = new Choice();
		gbc.gridx++; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.weightx = 1.0f;
		gbl.setConstraints(dsarCB, gbc);
		f.add(dsarCB);
		gbc.fill = GridBagConstraints.NONE; gbc.weightx = 0.0f;
		dumpDSAR = new Button("dump");
		dumpDSAR.addActionListener(this);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridx++; gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbl.setConstraints(dumpDSAR, gbc);
		f.add(dumpDSAR);
		Label statsLbl = new Label("Full stats:");
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth=1; gbc.gridx=0; gbc.gridy++;
		gbl.setConstraints(statsLbl, gbc);
		f.add(statsLbl);
		dumpFullAll = new Button("dump");
		gbc.anchor = GridBagConstraints.NORTHEAST;
		dumpFullAll.addActionListener(this);
		gbc.gridx++; gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbl.setConstraints(dumpFullAll, gbc);
		f.add(dumpFullAll);
		trackFirstDSARUsageCheck = new Checkbox("Track first DSAR access",
												trackFirstDSARUsage);
		trackFirstDSARUsageCheck.addItemListener(this);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth=GridBagConstraints.REMAINDER; gbc.gridx=0; gbc.gridy++;
		gbl.setConstraints(trackFirstDSARUsageCheck, gbc);
		f.add(trackFirstDSARUsageCheck);
		// A long placeholder item makes pack size the Choice wide enough for long archive names;
		// it is removed after packing so the list starts empty.
		dsarCB.addItem("1234567890123456789012345678901234567890");
		f.validate();
		f.pack();
		f.setResizable(false);
		dsarCB.removeAll();
		f.setVisible(true);
	}
	
	public void addDSAR(String name, Hashtable classesAndResources) {
		DSARInfo dsarInfo; // the container
		dsarInfo = new DSARInfo(name);
		Enumeration e = classesAndResources.keys();
		while (e.hasMoreElements()) {
			String classname = (String)e.nextElement();
			DSData data = (DSData)classesAndResources.get(classname);
			DataInfo dataInfo; // the element
			// Names whose first character is 'R' count as resources and every other name,
			// including the empty one, as a class; e.g. "Rimg.gif" is a resource and
			// "java.lang.Foo" a class.
			int type = DataInfo.CLASS;
			if (classname.length() > 0 && classname.charAt(0) == 'R')
				type = DataInfo.RESOURCE;
			dataInfo = new DataInfo(classname, data.size, type, dsarInfo);
			classesToDataInfo.put(classname, dataInfo);
		}
		// The archive also becomes selectable in the Choice under the same name that dumpDSARStats
		// matches against.
		allDSARInfo.addElement(dsarInfo);
		dsarCB.addItem(name);
	}
	
	public void setDataIsUsed(String access) {
		// Unknown names are reported on standard output, not on the report stream, and change
		// nothing.
		DataInfo dataInfo = (DataInfo)classesToDataInfo.get(access);
		if (dataInfo == null) {
			System.out.println("DSARStatistics.setDataIsUsed("
							   + access + ") --> not found");
			return;
		}
		// DataInfo ignores repeat marks, so usage is counted once per name.
		dataInfo.setIsUsed(trackFirstDSARUsage);
	}
	
	public void dumpSummary(PrintStream out) {
		out.println("Step:\t" + stepNameField.getText());
		out.println("DSARS\t"
					+ "classes\t" + "size (Kb)\t" + "used\t" + "size (Kb)\t"
					+ "resources\t" + "size (Kb)\t" + "used\t" + "size (Kb)\t"
					+ "dsar usage");
		int totalSize=0, totalUsedSize=0;
		for (int i=0; i<allDSARInfo.size(); i++) {
			DSARInfo dsarInfo = (DSARInfo)allDSARInfo.elementAt(i);
			// Running totals are in bytes; sizes are printed in units of 1000 bytes by integer
			// division, e.g. 2500 bytes prints as 2.
			totalSize += dsarInfo.sizeClasses + dsarInfo.sizeResources;
			totalUsedSize +=
				dsarInfo.sizeUsedClasses + dsarInfo.sizeUsedResources;
			// Fraction of this archive's bytes that were used; e.g. 300 used of 1200 bytes prints
			// 25.0%.
			float dsarUsage =
				(float)(dsarInfo.sizeUsedClasses+dsarInfo.sizeUsedResources) /
				(float)(dsarInfo.sizeClasses + dsarInfo.sizeResources);
			out.println(dsarInfo.name + "\t"
						+ dsarInfo.nbClasses + "\t"
						+ dsarInfo.sizeClasses / 1000 + "\t"
						+ dsarInfo.nbUsedClasses + "\t"
						+ dsarInfo.sizeUsedClasses / 1000 + "\t"
						+ dsarInfo.nbResources + "\t"
						+ dsarInfo.sizeResources / 1000 + "\t"
						+ dsarInfo.nbUsedResources + "\t"
						+ dsarInfo.sizeUsedResources / 1000 + "\t"
						+ 100.0f*dsarUsage + "%");
		}
		// An empty set of archives yields 0% instead of a division by zero.
		float totalDsarsUsage = totalSize == 0 ? 0 : (float)totalUsedSize / (float)totalSize;
		out.println("Total DSARs size (Kb):\t" + totalSize / 1000);
		out.println("Total DSARs used size (Kb):\t" + totalUsedSize / 1000);
		out.println("Total DSARs usage:\t" + 100.0f*totalDsarsUsage + "%");
		out.println("");
	}
	
	public void dumpFullStats(PrintStream out) {
		out.println("Step:\t" + stepNameField.getText());
		out.println("class/resource\t" + "from DSAR\t" + "size\t" + "used");
		// Hashtable key order is unspecified, so the lines come out unsorted.
		Enumeration e = classesToDataInfo.keys();
		while (e.hasMoreElements()) {
			String classname = (String)e.nextElement();
			DataInfo data = (DataInfo)classesToDataInfo.get(classname);
			out.println(classname + "\t" + data.dsarInfo.name + "\t" +
						data.size + "\t" + data.used);
		}
		out.println("");
	}
	
	public void dumpDSARStats(PrintStream out, String dsarName) {
		if (dsarName == null || dsarName.length() == 0)
			return;
		out.println("Step:\t" + stepNameField.getText());
		out.println("Used classes and resources from [" + dsarName + "]:");
		DSARInfo theDsarInfo = null;
		// The first archive whose name matches is used.
		for (int i=0; i<allDSARInfo.size(); i++) {
			DSARInfo curDsar = (DSARInfo)allDSARInfo.elementAt(i);
			if (curDsar.name.equals(dsarName)) {
				theDsarInfo = curDsar;
				break;
			}
		}
		if (theDsarInfo == null) {
			System.out.println("DSARStatistics.dumpDSARStats("
							   + dsarName + ") --> DSAR not found");
			return;
		}
		Enumeration e = classesToDataInfo.keys();
		while (e.hasMoreElements()) {
			String classname = (String)e.nextElement();
			DataInfo data = (DataInfo)classesToDataInfo.get(classname);
			// Compares archive records by identity, so only entries registered by that same
			// addDSAR call are listed, and only those marked used.
			if (data.dsarInfo == theDsarInfo && data.used)
				out.println(classname);
		}
		out.println("");
	}
	
	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the button that fired; all three reports write to the stream chosen in the
		// constructor.
		if (evt.getSource() == dumpSummary)
			dumpSummary(out);
		else if (evt.getSource() == dumpFullAll)
			dumpFullStats(out);
		else if (evt.getSource() == dumpDSAR)
			dumpDSARStats(out, dsarCB.getSelectedItem());
	}
	
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == trackFirstDSARUsageCheck)
			trackFirstDSARUsage = trackFirstDSARUsageCheck.getState();
	}
}
