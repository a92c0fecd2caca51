/*
 * Shows one input file's text in a read-only StyledText and colours it by region, with a
 * collapsible header strip for the file's title and its per-field identifiers. createPartControl
 * builds the widgets first, then the actions, then the context menu. Several action constructors
 * hook listeners onto the text widget, so it must exist before they run. setInput redraws
 * everything: it rebuilds the field rows and recomputes every style range. Include, exclude,
 * stakeholder assignment, editing and the invert toggle all call setInput again after they change
 * the shared file and project.
 */
package com.teltara.ui.views;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.actions.AnalyzeAction;
import com.teltara.ui.dialogs.EditTextDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.Region;
import com.teltara.ui.util.Images;
import com.teltara.ui.util.ProjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class TextView extends ViewPart {

    /**
     * One logger per view instance; every caught IOException or exception in this view is logged
     * here before an error dialog is shown.
     */
    private final Logger logger = Logger.getLogger(getClass().getName());
    
    public static final String ID = TextView.class.getCanonicalName();

    /**
     * Shown whenever there is no file, or the file returns null text.
     */
    private final static String START_TEXT = "This pane shows the text and identifiers for input files. " +
    		"There is currently no input file selected. " +
    		"Import or select an import file using the Project Explorer to start using this pane.";
    
    /**
     * The input file currently shown. Null means nothing is loaded; every action and listener
     * reads this field at the moment it fires.
     */
    private IInputFile file;
    /**
     * Supplies field names and stakeholders. It is only read while file is non-null.
     */
    private DictionProject project;
    
    private StyledText text;
    
    // Actions
    private InvertRegionAction invertRegions;
    /**
     * Holds the fixed title label and text, plus the label/text pairs for each field, which
     * setInput disposes and recreates.
     */
    private Composite headers;
    private Text txtTitle;
    private Label lblTitle;
	private ExpandItem optionItem;
    private IAction copyAction;
    private IAction include;
    private IAction exclude;
    private IAction editFileAction;
    private IAction stakeholders;
    private IAction chooseFont;
    private IAction printAction;
    private IAction analyzeAction;
    
    /**
     * Red backs excluded text in normal mode; green backs stakeholder-less included regions in
     * inverted mode.
     */
    private static final Color C_RED = new Color(Display.getDefault(),220,140,140);
    private static final Color C_GREEN = new Color(Display.getDefault(),140,220,140);
    /**
     * System list colours that getTextColor chooses between as a readable foreground.
     */
    private static final Color C_WHITE = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    private static final Color C_BLACK = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    
    
    @Override
    public void createPartControl(Composite parent) {
        // Layout
        GridLayout layout = new GridLayout(1, false);
        parent.setLayout(layout);
        ExpandBar bar = new ExpandBar(parent, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        headers = new Composite(bar, SWT.NONE);
        optionItem = new ExpandItem(bar, SWT.NONE, 0);
        optionItem.setText("Identifiers");
        optionItem.setExpanded(false);
        optionItem.setControl(headers);
        headers.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        headers.setLayout(new GridLayout(4,false));
        
        // Measured before any item is expanded, so this is the height of the collapsed bar; the
        // expand listener adds the header height on top of it.
        final int barheight = bar.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
        
        bar.addExpandListener(new ExpandListener() {
			@Override
			public void itemCollapsed(ExpandEvent e) {
				 ((GridData)bar.getLayoutData()).heightHint = barheight;
				 // Lays out the whole tree above the parent so the text area grows or shrinks to
				 // match the new bar height.
				 parent.getParent().layout(true,true);
			}
			@Override
			public void itemExpanded(ExpandEvent e) {
				 // Measured at expansion time, so field rows that setInput added later are
				 // counted.
				 int h = headers.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				 ((GridData)bar.getLayoutData()).heightHint = h + barheight;
				 parent.getParent().layout(true,true);
			}
		});
        
        
        lblTitle = new Label(headers,SWT.NONE);
        lblTitle.setText("Title");
        
        txtTitle = new Text(headers, SWT.BORDER);
        txtTitle.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false,3,1));
        txtTitle.setEnabled(false);
        // Every keystroke writes the title back to the file. The null check matters because
        // setInput calls setText on this widget even when the file is null.
        txtTitle.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (file != null) {
					try {
						file.setTitle(txtTitle.getText());
					} catch (IOException ex) {
						logger.error(ex);
						MessageDialog.openError(getSite().getShell(), "Error", ex.getMessage());
					}
				}
			}
		});
        
        // The first height covers only the title row; setInput recomputes it once field rows
        // exist.
        optionItem.setHeight(headers.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

        
        text = new StyledText(parent, SWT.BORDER | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setWordWrap(true);
        // Read-only: text changes only through the edit dialog in editFileText.
        text.setEditable(false);

        text.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                /* Nothing here */
            }

            // Example: in "foo bar", a selection from 2 to 5 grows left to 0 and right to 7, so
            // the whole "foo bar" becomes selected.
            @Override
            public void widgetSelected(SelectionEvent e) {
                /*
                 * Here, we'll try to extend the selection. The way we will do
                 * this is just to extend the selection to the nearest non-word
                 * character to the left and right.
                 */
                Point p = text.getSelection();
                // True when the caret sits at the start of the selection, as after dragging
                // leftwards. Passing the end offset first keeps the caret on that side after the
                // selection grows.
                boolean invert = text.getCaretOffset() == p.x;

                String t = text.getText();
                int n = t.length();

                while (p.x > 0 && Character.isLetterOrDigit(t.charAt(p.x - 1))) {
                    p.x--;
                }
                while (p.y < n && Character.isLetterOrDigit(t.charAt(p.y))) {
                    p.y++;
                }

                if (invert) {
                    int z = p.x;
                    p.x = p.y;
                    p.y = z;
                }

                text.setSelection(p.x, p.y);
            }
        });
        PlatformUI.getWorkbench().getHelpSystem().setHelp(text, ID);
        // Placeholder text until setInput is given a file.
        text.setText(START_TEXT);
        addActions();
        createContextMenu();
    }

    private void addActions() {

    	// Each run creates a new AnalyzeAction. It stays disabled until setInput receives a
    	// non-null file.
    	analyzeAction = new Action() {
			@Override
			public void run() {
				AnalyzeAction action = new AnalyzeAction();
				action.run();
			}
		};
		
		analyzeAction.setText("Standard Analysis");
		analyzeAction.setToolTipText("Standard Analysis");
		analyzeAction.setImageDescriptor(Activator.getImageDescriptor("icons/analysis.png"));
		analyzeAction.setEnabled(false);
    	
        printAction = new PrintAction();
        copyAction = new CopyAction();
        include = new ToggleRegionAction(true);
        exclude = new ToggleRegionAction(false);
        invertRegions = new InvertRegionAction();
        stakeholders = new StakeholderAction();
        editFileAction = new EditFileAction();
        chooseFont = new ChooseFontAction();
        
        // While this view is active, the workbench's Copy and Print commands run these actions.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
        
        getViewSite().getActionBars().getToolBarManager().add(analyzeAction);
        getViewSite().getActionBars().getToolBarManager().add(printAction);
        getViewSite().getActionBars().getToolBarManager().add(copyAction);
        getViewSite().getActionBars().getToolBarManager().add(editFileAction);
        getViewSite().getActionBars().getToolBarManager().add(new Separator());
        getViewSite().getActionBars().getToolBarManager().add(include);
        getViewSite().getActionBars().getToolBarManager().add(exclude);
        getViewSite().getActionBars().getToolBarManager().add(stakeholders);
        getViewSite().getActionBars().getToolBarManager().add(new Separator());
        getViewSite().getActionBars().getToolBarManager().add(invertRegions);
        getViewSite().getActionBars().getToolBarManager().add(chooseFont);
    }
    
	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and refilled by fillContextMenu each time it opens, so it reflects
		// the actions' current enabled states.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		// Create menu.
	    Menu menu = menuMgr.createContextMenu(text);
	    text.setMenu(menu);
	}

	/**
	 * Invert and font actions are toolbar-only and are not added here.
	 */
	private void fillContextMenu(IMenuManager manager) {
		manager.add(analyzeAction);
		manager.add(printAction);
		manager.add(copyAction);
		manager.add(editFileAction);
		manager.add(include);
		manager.add(exclude);
		manager.add(stakeholders);
	}
	
    /**
     * Adds up the red, green and blue channels, whose maximum total is 765. Above 381 the
     * background counts as light and gets the list foreground; otherwise it gets the list
     * background. Example: C_GREEN sums to 500, so its text uses the foreground.
     */
    private Color getTextColor(Color background) {
        int rgb = background.getRed()+background.getGreen()+background.getBlue();
        return rgb > 381 ? C_BLACK :C_WHITE; 
    }
    
	@Override
	public void setFocus() {
        text.setFocus();
	}

    @Override
    public void dispose() {
    	super.dispose();
    }

    public void setInput(IInputFile file, DictionProject project) {
    	// Keeps the scroll position only when the same file object is shown again, as after an
    	// include or exclude; a different file starts at the top.
    	int toppixel = this.file == file ? text.getTopPixel() : 0;
    	this.file = file;
    	this.project = project;
    	// Copy, include, exclude and stakeholder are not set here; their enabled state follows the
    	// text selection through their own listeners.
    	if (file != null) {
    		editFileAction.setEnabled(true);
    		printAction.setEnabled(true);
    		analyzeAction.setEnabled(true);
    		optionItem.setText(ProjectUtil.stripExtension(file.getName()) + " - Identifiers");
    	} else {
    		editFileAction.setEnabled(false);
    		printAction.setEnabled(false);
    		analyzeAction.setEnabled(false);
    		optionItem.setText("Identifiers");

    	}
    	
    	String source = file == null ? null : file.getText();
    	String title = file == null ? null : file.getTitle();
    	
    	// Must run after the file field is set, because the title's modify listener writes this
    	// text into the current file.
    	txtTitle.setText(title == null ? "" : title);
    	txtTitle.setEnabled(file != null);
    	
		// Disposes every field row from the previous call but keeps the title row, so the rows are
		// always rebuilt from scratch.
		for (Control c : headers.getChildren()) {
			if (c == txtTitle || c == lblTitle) continue;
			c.dispose();
		}

    	if (source == null) {
    		text.setText(START_TEXT);
    	} else {
    		text.setText(source);
    		
    		// Creates one label/text row per configured field name, reading the file's value at
    		// the same index. A null value is shown as empty.
    		List<String> fns = project.getSettings().getFieldNames();
    		for(int i=0; i < fns.size(); i++) {
    			final int fieldIndex = i;
    			String fn = fns.get(i);
    			String val = file.getField(i);
    			Label label = new Label(headers, SWT.NONE);
    			label.setText(fn);
    			final Text txt = new Text(headers, SWT.BORDER);
    			txt.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
    			txt.setText(val == null ? "" : val);
    			txt.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						try {
							// Writes to whichever file is current when the edit happens, at the
							// index captured when this row was built.
							TextView.this.file.setField(fieldIndex, txt.getText());
						} catch (IOException ex) {
							logger.error(ex);
							MessageDialog.openError(getSite().getShell(), "Error", ex.getMessage());
						}
					}
				});
    		}
    		// Resizes the expand item and lays out again so the new rows become visible.
    		optionItem.setHeight(headers.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    		headers.layout();
    		headers.getParent().layout();
    		
    		/* Update the view to show the text */
    		ArrayList<StyleRange> styles = new ArrayList<StyleRange>();
    		// Holds the end offset of the previous included region; the text between it and the
    		// next region's start is excluded text. This gap logic expects regions in ascending
    		// start order.
    		int last = 0;
    		for(Region r : file.getIncludedRegions()) {
    			// In normal mode a gap turns red only if it holds non-whitespace. Example: with
    			// regions [0,5) and [8,10), the gap 5..8 stays plain if it is all spaces, and
    			// turns red if it is "ab ".
    			if (!invertRegions.isChecked() && r.start > last && source.substring(last, r.start).trim().length() > 0) {
    				styles.add(new StyleRange(last, r.start-last, text.getForeground(), C_RED));
    			}
    			last = r.start+r.length;
    			// Stakeholder regions always take their stakeholder's colour. Regions without a
    			// stakeholder get green only in inverted mode; otherwise they stay unstyled.
    			if (r.stakeholder != null || invertRegions.isChecked()) {
    				Color c = (r.stakeholder != null) ? r.stakeholder.getColor() : C_GREEN;
    				styles.add(new StyleRange(r.start, r.length, getTextColor(c), c));
    			}
    		}
    		int n = text.getText().length();
    		// In normal mode any text after the last region is excluded and turns red. Inverted
    		// mode highlights only the regions.
    		if (!invertRegions.isChecked() && last < n) {
    			styles.add(new StyleRange(last, n-last, text.getForeground(), C_RED));
    		}
    		// Replaces all earlier style ranges in one call.
    		text.setStyleRanges(styles.toArray(new StyleRange[0]));
    		// Restores the scroll position, which text.setText reset.
    		text.setTopPixel(toppixel);
    	}
    }
    
    /**
     * After the dialog is confirmed, regions are fitted to the new text length and any appended
     * text is included. Example: old length 100, new 120 adds region (100,20). New length 80 drops
     * a region starting at 90 and cuts region (70,20) to (70,10).
     */
    public void editFileText() {
    	if (file != null) {
    		int oldlength = file.getText().length();
    		EditTextDialog dialog = new EditTextDialog(getSite().getShell(), file);
    		if (dialog.open() == Window.OK) {
    			try {
        			String t = dialog.getText();
        			int l = t.length();
    				ArrayList<Region> regions = new ArrayList<Region>(file.getIncludedRegions());
    				for(Iterator<? extends Region> it = regions.iterator();it.hasNext();) {
    					Region r = it.next();
    					if (r.start > l) {
    						it.remove();
    					}
    					if (r.length > l-r.start) {
    						r.length = l-r.start;
    					}
    				}
    				if (oldlength < l) {
    					regions.add(new Region(oldlength, l-oldlength));
    				}
					file.setText(t, regions);
				} catch (IOException e) {
					logger.error(e);
    				MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
				}
    		}
    	}
    	// Runs on confirm, cancel and error alike, so the view always shows the file's current
    	// state.
    	setInput(file, project);
    }
	
	/**
	 * A check box whose state setInput reads; running it only redraws the view.
	 */
	class InvertRegionAction extends Action {

		public InvertRegionAction() {
			super("Invert",IAction.AS_CHECK_BOX);
			setText("Invert");
			setToolTipText("Toggle between showing included / excluded regions");
			setImageDescriptor(Activator.getImageDescriptor("icons/toggle1.gif"));
		}
		
		@Override
		public void run() {
			if (file != null) {
				setInput(file, project);
			}
		}
		
	}
	
	/**
	 * Include passes false and Exclude passes true to file.include. Stakeholder assignment also
	 * passes false.
	 */
	class ToggleRegionAction extends Action {

		private boolean include;

		public ToggleRegionAction(boolean include) {
			this.include = include;
			String label = include ? "Include" : "Exclude";
			setText(label);
			setToolTipText(label + " the selected text");
			setImageDescriptor(Activator.getImageDescriptor("icons/toggle_" + label + ".png"));
			setEnabled(false);
			// Enabled only when a file is loaded and the selection is non-empty. The listener is
			// attached to text, so text must be created first.
			text.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setEnabled(file != null && text.getSelectionCount() != 0);
				}
			});
		}

		@Override
		public void run() {
			// The selection range is (start, length), which maps directly onto Region(start,
			// length).
			Point p = text.getSelectionRange();
			Region r = new Region(p.x,p.y);
			try {
				file.include(r,!include);
			} catch (Exception e) {
				logger.error(e);
				MessageDialog.openError(getSite().getShell(), "Error", e.getMessage());
			}
			// Redraws even after a failed change, so the view matches the file.
			setInput(file, project);
		}
	}
	
	class PrintAction extends Action {
		public PrintAction() {
			setText("Print");
			setToolTipText("Print text to printer");
			setImageDescriptor(Activator.getImageDescriptor("icons/print.gif"));	
			setEnabled(false);
		}
		
		@Override
		public void run() {
			PrintDialog printDialog = new PrintDialog(getSite().getShell(), SWT.NONE);
			printDialog.setText("Print");
			// A null result means the dialog was cancelled. Otherwise the print job runs at once
			// on the calling thread, and the printer is disposed afterwards.
			PrinterData printerData = printDialog.open();
			if (printerData != null) {
				Printer printer = new Printer(printerData);
				Runnable runnable = text.print(printer);
				runnable.run();
				printer.dispose();
			}
		}
	}
	
	class CopyAction extends Action {
		public CopyAction() {
			setText("Copy");
			setToolTipText("Copy the selected text to the Windows clipboard");
			setImageDescriptor(Activator.getImageDescriptor("icons/copy_edit.gif"));
			setEnabled(false);
			text.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setEnabled(file != null && text.getSelectionCount() != 0);
				}
			});
		}
		
		@Override
		public void run() {
			text.copy();
		}
	}
	
	/**
	 * The constructor applies the registry's default font, then the font saved in DictionManager
	 * if there is one. run seeds the dialog with the current font, saves the chosen one, and
	 * disposes the font it replaces.
	 */
	class ChooseFontAction extends Action {
		Font current;
		
		public ChooseFontAction() {
			super();
			setText("Change Font");
			setToolTipText("Change the text font");
			setImageDescriptor(Activator.getImageDescriptor("icons/font_props.gif"));
			Font current = JFaceResources.getFontRegistry().defaultFont();
			text.setFont(current);
			FontData fd = DictionManager.getInstance().getFont();
			if (fd != null) {
				current = new Font(getSite().getShell().getDisplay(), fd);
				text.setFont(current);
			}
		}
		
		@Override
		public void run() {
			FontDialog fd = new FontDialog(getSite().getShell());
			fd.setFontList(text.getFont().getFontData());
			fd.setText("Choose text font");
			FontData f = fd.open();
			if (f != null) {
				Font old = current;
				current = new Font(getSite().getShell().getDisplay(), f);
				text.setFont(current);
				DictionManager.getInstance().setFont(f);
				if (old != null) {
					old.dispose();
				}
			}
		}
	}
	
	class EditFileAction extends Action {
		public EditFileAction() {
			super();
			setText("Edit File");
			setToolTipText("Edit the current text file");
			setImageDescriptor(Activator.getImageDescriptor("icons/edit.gif"));
			setEnabled(false);
		}
		
		@Override
		public void run() {
			editFileText();
		}
	}
	
	
	/**
	 * A drop-down action. getMenu(Control) builds the toolbar drop-down; getMenu(Menu) builds the
	 * submenu used when the action sits inside a menu. m tracks the toolbar menu so it can be
	 * disposed.
	 */
	class StakeholderAction extends Action implements IMenuCreator {
		Menu m;

		public StakeholderAction() {
			super("Stakeholder",IAction.AS_DROP_DOWN_MENU);
			setText("Stakeholder");
			setToolTipText("Assign the selected text to a stakeholder");
			setImageDescriptor(Activator.getImageDescriptor("icons/author.gif"));
			setEnabled(false);
			text.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setEnabled(file != null && text.getSelectionCount() != 0);
				}
			});
		}
		
		@Override
		public IMenuCreator getMenuCreator() {
			return this;
		}
		
		@Override
		public Menu getMenu(Control parent) {
			Toolkit.debug("");
			// The previous drop-down is disposed and rebuilt each time, so the list matches the
			// project's current stakeholders.
			if (m != null) {
				m.dispose();
			}
			m = new Menu(parent);
			fillmenu(m);
			return m;
		}

		/* Used when the toolbar is in chevron (rather when then icon has been clicked) */
		private void createStakeholderMenu(final MenuItem stakeItem) {
			Toolkit.debug("Creating stakeholder menu");
			Point p = text.getSelectionRange();
			// Collects the stakeholders of regions that overlap or touch the selection. Example: a
			// selection (10,5) covers 10..15, so a region starting at 15 counts. The item reads
			// None, Mixed, or the single stakeholder's name.
			HashSet<IStakeHolder> stakeholders = new HashSet<IStakeHolder>();
			for (Region r : file.getIncludedRegions()) {
				if (r.start <= p.x+p.y && r.end() >= p.x && r.stakeholder != null) {
					stakeholders.add(r.stakeholder);
				}
			}
			String name = stakeholders.isEmpty() ? "None" : stakeholders.size() > 1 ? "Mixed" : Toolkit.head(stakeholders).getName();
			stakeItem.setText("Stakeholder: " + name);
			
			Menu m2 = stakeItem.getMenu();
			// Removes the old items from last to first before refilling.
			for (int i=m2.getItemCount()-1;i >= 0; i--) {
				m2.getItem(i).dispose();
			}
			
			fillmenu(m2);
		}

		private void fillmenu(Menu m) {
			// Adds one item per stakeholder. Choosing one includes the selected range as a region
			// tagged with that stakeholder, then redraws.
			List<IStakeHolder> stakeHolders = project.getSettings().getStakeHolders();
			for (final IStakeHolder s : stakeHolders) {
				MenuItem item = new MenuItem(m, SWT.NONE);
				item.setText(s.getName());
				item.setImage(Images.getInstance().getCircle(s.getColor()));
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Point p = text.getSelectionRange();
						Region r = new Region(p.x,p.y,s);
						try {
							file.include(r,false);
						} catch (Exception e2) {
							logger.error(e2);
							MessageDialog.openError(getSite().getShell(), "Error", e2.getMessage());
						}
						setInput(file, project);
					}
				});
			}
		}
		
		@Override
		public Menu getMenu(final Menu parent) {
			Toolkit.debug("");
			// Filled now and refilled each time the parent menu shows, which also relabels the
			// parent item with the selection's stakeholder.
			final Menu subMenu = new Menu(parent);
			Toolkit.debug("getMenu: adding menulistener");
			fillmenu(subMenu);
			parent.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					Toolkit.debug("menu shown");
					createStakeholderMenu(subMenu.getParentItem());
				}
			});
			return subMenu;
		}

		@Override
		public void dispose() {
			if (m != null) {
				m.dispose();
			}
			m = null;
		}
		
	}

	/**
	 * Returns the file being shown, or null when none is loaded.
	 */
	public IInputFile getCurrentFile() {
		return file;
	}
	
}
