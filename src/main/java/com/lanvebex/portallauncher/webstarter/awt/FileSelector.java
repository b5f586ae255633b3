/*
 * A modal AWT dialog for choosing a file: show() fills the roots choice, then computeDir lists the
 * current directory, with subdirectories first (marked with dirprefix) and accepted files after,
 * each group sorted. Picking a root, pressing Up or double-clicking a directory all go back
 * through computeDir, which also keeps the current directory in the roots choice in sorted order.
 * A single click copies an entry's name into the name field, and ok() or cancel() set fileName and
 * hide the dialog. Callers read getFile() once show() returns; it is null after a cancel.
 */
package com.lanvebex.portallauncher.webstarter.awt;

import java.io.File;

/**
 * Basic File selector dialog.
 * @see java.awt.FileDialog
 */
public class FileSelector extends java.awt.Dialog implements java.awt.event.ActionListener, java.awt.event.ItemListener 
{
    private java.awt.Frame parentFrame;
	/**
	 * Marks directory entries in itemList; it is stripped again before the entry name is turned
	 * into a File.
	 */
	private String dirprefix;
    public static final int LOAD=0;
    public static final int SAVE=1;
	private int mode = LOAD;
	private java.awt.Choice rootsCB;
	private java.awt.List itemList;
	private java.awt.TextField nameTF;
	private java.awt.Button okBut;
	private java.awt.Button cancelBut;
	private java.awt.Button upBut;
    private String fileName;
    /**
     * Name-field text saved just before a list click replaced it, so that in SAVE mode a typed
     * name can be put back when the user enters a directory.
     */
    private String prevFileName;
	private java.io.FilenameFilter filter;
    private java.io.File defaultDir;
    private java.io.File directory;
    /**
     * Static, so every instance shares it; it is built once on the first show() and never
     * refreshed afterwards.
     */
    private static java.util.Vector roots;

    public FileSelector(java.awt.Frame parent) {
        this(parent, "", LOAD);
    }
    /** File name selector.
     */
    public FileSelector(java.awt.Frame parent, String title) {
        this(parent, title, LOAD);
    }

    public FileSelector(java.awt.Frame parent, String title, int mode) {
    	super(parent, title, true);
    	this.parentFrame=parent;
        // Starting directory when no directory has been set through setDirectory or a previous
        // show().
        defaultDir= com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(com.lanvebex.portalnative.security.SecurityCalls.getInstance().getSystemProperty("user.dir"));
		dirprefix = "> ";
		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
		setLayout(gbl);
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
		com.lanvebex.portallauncher.webstarter.util.Language lang = com.lanvebex.portallauncher.webstarter.util.Language.getInstance();
        java.awt.Label lookInLbl = new java.awt.Label(lang.getWidgetString("fileselector.look_in"));
		rootsCB = new java.awt.Choice();
        upBut = new java.awt.Button(lang.getWidgetString("fileselector.up"));
        itemList = new java.awt.List(10, false);
        java.awt.Label nameLbl = new java.awt.Label(lang.getWidgetString("fileselector.name"));
        nameTF = new java.awt.TextField(20);
        okBut = new java.awt.Button(lang.getWidgetString("basic.Ok"));
        cancelBut = new java.awt.Button(lang.getWidgetString("basic.Cancel"));
		gbc.insets = new java.awt.Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc.anchor = java.awt.GridBagConstraints.EAST;
		add(lookInLbl, gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		add(rootsCB, gbc);
		gbc.gridx++;
		gbc.weightx = 0.0;
		add(upBut, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 3;
        gbc.weighty = 1.0;
		gbc.anchor = java.awt.GridBagConstraints.EAST;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		add(itemList, gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		// The name label and field span two rows, so OK and Cancel stack one above the other in
		// the third column beside them.
		gbc.gridheight = 2;
		gbc.weightx = 0.0;
        gbc.weighty = 0.0;
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		add(nameLbl, gbc);
		gbc.gridx = 1;
		gbc.weightx=1.0;
		add(nameTF, gbc);
		gbc.gridx = 2;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		add(okBut, gbc);
		gbc.gridy ++;
		add(cancelBut, gbc);
		upBut.addActionListener(this);
		okBut.addActionListener(this);
		cancelBut.addActionListener(this);
		rootsCB.addItemListener(this);
		itemList.addItemListener(this);
		itemList.addActionListener(this);
		nameTF.addActionListener(this);

		addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
				cancel();
			}
		});
		// Must run after nameTF exists, since setMode changes whether it is editable.
		setMode(mode);
		validate();
		pack();
    }

	/** Set mode between LOAD and SAVE */
	public void setMode(int mode) {
        nameTF.setEditable(mode==SAVE);
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** Get directory where file selector will be opened. Always ends with separator. */
    public String getDirectory() {
        // Null until setDirectory succeeds or show() has opened a directory.
        if (directory == null) return null;
        String pathDir=null;
        // Prefers the canonical path and falls back to getPath on IOException; for example
        // "/home/u" becomes "/home/u/", while "/" is left as it is.
        try {
            pathDir=directory.getCanonicalPath();
        } catch (java.io.IOException ioe) {}
        if (pathDir==null) pathDir=directory.getPath();
        if (pathDir!=null && !pathDir.endsWith(java.io.File.separator))
            pathDir+=java.io.File.separator;
        return pathDir;
    }

    /** Set directory to open file selector on */
    public void setDirectory(String newdir) {
        if (newdir == null) {
            return;
        }
        // A path that does not exist or is not a directory is ignored, and the previous directory
        // is kept.
        java.io.File dir = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(newdir);
        if (dir != null && (dir.exists()) && (dir.isDirectory())) {
            directory = dir;
            return;
        }
    }

    /** Get name of currently selected file in selector (does not exist necessarily unless mode is LOAD) */
    public String getFile() {
        return fileName;
    }

    /** Set name of currently selected file in selector */
    public void setFile(String file) {
        fileName=file;
        nameTF.setText(file);
    }
	/** Use a filename filter to define a list of allowed/prohibited extensions */
	public java.io.FilenameFilter getFilenameFilter() {
		return filter;
	}
	/** Use a filename filter to define a list of allowed/prohibited extensions */
	public void setFilenameFilter(java.io.FilenameFilter filter) {
		this.filter=filter;
	}

	private void fillRoots() {
        if (roots == null) {
			roots = new java.util.Vector();
            if (com.lanvebex.portalnative.security.SecurityCalls.getInstance().getOsType() == com.lanvebex.portalnative.security.SecurityCalls.OSTYPE_UNIX) {
                java.io.File root = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile("/");
				// Unix: each directory under "/" becomes an entry such as "/usr"; "/" itself is
				// not added.
				String rootDirs[] = root.list(new com.lanvebex.portallauncher.webstarter.util.DirectoryFilter());
				for (int i = 0; i < rootDirs.length; i++) {
					addSortedElement(roots, File.separator + rootDirs[i]);
				}
			}
			else { // other OS: probe drive letters
                // Other systems: drive letters C through Z are probed, and A and B are never
                // checked.
                for (char driveLetter='C'; driveLetter<='Z'; driveLetter++) {
                    java.io.File root = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile("" + driveLetter + ":\\");
					if (root.exists() && root.isDirectory()) {
						roots.addElement(root.getPath());
					}
				}
			}
		}
		// The choice is rebuilt from roots on every show(), which drops directories that
		// addSortDir added earlier.
		rootsCB.removeAll();
		for (int i = 0; i < roots.size(); i++) {
            rootsCB.addItem((String) roots.elementAt(i));
        }
	}

	private void computeDir(java.io.File dir) {
		itemList.removeAll();
		// The previous directory is removed unless it is a root, so the choice holds the roots
		// plus only the current directory.
		if (directory != null && !roots.contains(directory.getPath())) {
			myremove(rootsCB, directory.getPath());
		}
		// addSortDir returns the index of the inserted or existing entry, so that entry can be
		// selected.
		int idx = addSortDir(dir.getPath());
		rootsCB.select(idx);
		this.directory = dir;
		// list() returns null for a directory that cannot be read; the item list then stays empty.
		String items[] = directory.list();
        if (items == null) {
            return;
        }
		java.util.Vector dirs = new java.util.Vector();
		java.util.Vector files = new java.util.Vector();
		for (int i = 0; i < items.length; i++) {
            java.io.File curf = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(directory, items[i]);
			// Directories are always listed, and the filter applies to plain files only.
			if (curf.isDirectory()) {
                addSortedElement(dirs, dirprefix + items[i]);
            }
            else if (filter == null || filter.accept(directory, items[i])) {
                addSortedElement(files, items[i]);
            }
		}
		for (int i = 0; i < dirs.size(); i++) {
			itemList.addItem((String) dirs.elementAt(i));
		}
		for (int i = 0; i < files.size(); i++) {
			itemList.addItem((String) files.elementAt(i));
		}
	}

	/**
	 * Sorted insert using String.compareTo, so the order is case-sensitive; an equal element is
	 * not added again. Returns its position; for example, adding "b" to ["a","c"] stops at index 1
	 * because "c" is greater, giving ["a","b","c"] and returning 1.
	 */
	private static int addSortedElement(java.util.Vector vect, String elt) {
		int sz = vect.size();
		for (int i = 0; i < sz; i++) {
			int cmp = ((String) vect.elementAt(i)).compareTo(elt);
			if (cmp == 0) {
				return i;
			}
			if (cmp > 0) {
				vect.insertElementAt(elt, i);
				return i;
			}
		}
		vect.addElement(elt);
		return sz;
	}

	/**
	 * Same sorted-insert rule applied to the roots choice; returns the index of the new or
	 * existing item.
	 */
	private int addSortDir(String dir) {
		for (int i = 0; i < rootsCB.getItemCount(); i++) {
			int cmp = rootsCB.getItem(i).compareTo(dir);
			if (cmp == 0) {
				return i;
			}
			if (cmp > 0) {
				rootsCB.insert(dir, i);
				return i;
			}
		}
		rootsCB.addItem(dir);
		return rootsCB.getItemCount()-1;
	}

	/** Removes item from the choice; on Unix with VM id 1 the choice is rebuilt instead of calling remove */
	private static void myremove(java.awt.Choice cb, String item) {
        // When the OS type and VM id both match, the choice is rebuilt without the item instead.
        // If the removed item was selected, the selection goes to 0; if it came before the
        // selection, the index drops by one. For example, [a,b,c] with 2 selected, after removing
        // a, becomes [b,c] with 1 selected.
        if (com.lanvebex.portalnative.security.SecurityCalls.getInstance().getOsType() == com.lanvebex.portalnative.security.SecurityCalls.OSTYPE_UNIX && com.lanvebex.portalnative.security.SecurityCalls.getInstance().getVmId() == com.lanvebex.portalnative.security.SecurityCalls.VM_NETSCAPE) {
			String items[] = new String[cb.getItemCount()];
			int isel = cb.getSelectedIndex();
			for (int i = 0; i < items.length; i++) {
				items[i] = cb.getItem(i);
			}
			cb.setVisible(false);
			cb.removeAll();
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(item)) {
					if (i == isel) {
						isel = 0;
					}
					else if (i < isel) {
						isel--;
					}
				}
				else {
					cb.addItem(items[i]);
				}
			}
			cb.select(isel);
			cb.setVisible(true);
		}
		else {
			try {
				// Choice.remove throws when the item is absent; that exception is swallowed.
				cb.remove(item);
			} catch (Exception e) {}
		}
	}
	/**
	 * Also reached from the window-close listener; a null fileName tells the caller the dialog was
	 * cancelled.
	 */
	final void cancel() {
		fileName = null;
		setVisible(false);
	}
	private void ok() {
        // An empty name leaves the dialog open.
        if (nameTF.getText().length() == 0) {
            return;
        }
        if (mode==SAVE) {
            // The name is resolved against the current directory, and declining the overwrite
            // prompt keeps the dialog open; LOAD mode does no existence check.
            java.io.File selected = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(directory, nameTF.getText());
			if (selected.exists() && !com.lanvebex.portallauncher.webstarter.util.Services.askConfirmation(com.lanvebex.portallauncher.webstarter.util.Services.WARNING_MESSAGE,
					com.lanvebex.portallauncher.webstarter.util.Language.getInstance().getMessageParam("fileselector.confirm_overwrt",
                                                                                          selected.getPath()))) {
                return;
            }
        }
		// Only the bare name is stored; callers join it with getDirectory(), which ends with a
		// separator.
		fileName = nameTF.getText();
		setVisible(false);
	}
	public void actionPerformed(java.awt.event.ActionEvent e) {

        if (e.getSource() == okBut) {
			ok();
        }
        else if (e.getSource() == cancelBut) {
			cancel();
        }
        else if (e.getSource() == upBut) {
			// Up does nothing when the current directory is one of the roots, or has no parent.
			if (!roots.contains(directory.getPath()) && directory.getParent() != null) {
                computeDir(com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(directory.getParent()));
            }
        }
        else if (e.getSource() == itemList) {
			// The list fires an action on a double-click or Enter, and the command is the item's
			// text.
			String selName = e.getActionCommand();
			if (selName.startsWith(dirprefix)) selName=selName.substring(dirprefix.length());
			java.io.File newdir = com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile(directory, selName);
			if (newdir.isDirectory()) {
				// The single click before this copied the directory name into the field, so SAVE
				// puts back the earlier name and LOAD clears the field.
				if (mode==SAVE) setFile(prevFileName);
				else setFile(null);
				computeDir(newdir);
			}
			else {
				// Accepts the file; ok() reads nameTF, which the preceding item selection already
				// filled with this name.
				ok();
			}
        }
        else if (e.getSource() == nameTF) {
            ok();
        }
    }
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        if (e.getSource() == rootsCB) {
            computeDir(com.lanvebex.portalnative.security.SecurityCalls.getInstance().newFile((String) e.getItem()));
        }
        else if (e.getSource() == itemList) {
			String selName = itemList.getSelectedItem();
			if (selName.startsWith(dirprefix)) selName=selName.substring(dirprefix.length());
			// Directory names go through the filter here too; a name the filter rejects leaves the
			// field unchanged.
			if (filter==null || filter.accept(directory, selName)) {
                prevFileName=nameTF.getText();
                setFile(selName);
			}
        }
    }
    /**
     * Roots and the listing are refreshed before each modal display, reopening the last directory
     * or else defaultDir.
     */
    public void show() {
        fillRoots();
        if (directory == null) computeDir(defaultDir);
        else {
            computeDir(directory);
        }
        super.show();
    }
}
