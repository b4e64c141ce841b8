package Jabp;

import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

class JabpProperties implements Serializable {

	Properties p = new Properties();
	TimedMessage tm;
	UntimedMessage um;
	
	static int fontSize;
	static int transactionsToShow;
	static int dateType;
	static int descriptionWidth;
	static int referenceWidth;
	static int numberWidth;
	static int categoryWidth;
	static int accountNameWidth;
	static int categoryNameWidth;
	static int soNameWidth;
	static int fillerSpace;
	static int headerOffset;
	static int showOpeningBalance;
	static int isGroupingUsed;
  static int showLastEntry;
	static int optionsDisplay;
	static int passwordThread;
	
	static int fontWeight;
	static int fontWeightChoice;
	static String fixedFontName;
	
	static String lastDescription;
	static String lastAmount;
	static String lastReference;
	static String lastCategory;
	
	static int regularNumber;
	static Vector regularEntries;

	static boolean multipleItemsFlag;
	static boolean itemListenerFlag;

	static String machineType;
  
  JabpProperties() {
      
			regularEntries = new Vector();

		  File f = new File("Jabp.ini");

      if (f.exists()) {

				try {
					BufferedInputStream in = new BufferedInputStream(new FileInputStream(f), 8192);
					p.load(in);
					in.close();
					Jabp.jabpFile = new File(p.getProperty("fileName"));

					regularNumber = getInt("regularNumber");
					if (regularNumber > 0) {
						for (int i = 0; i < regularNumber; i++) {
							Regular r = new Regular();
							r.description = p.getProperty("description" + i);
							r.amount = p.getProperty("amount" + i);
							r.reference = p.getProperty("reference" + i);
							r.category = p.getProperty("category" + i);
							regularEntries.addElement(r);
						}
					}

					lastDescription = p.getProperty("lastDescription");
					if (lastDescription == null) {
						lastDescription = "";
					}
					lastAmount = p.getProperty("lastAmount");
					if (lastAmount == null) {
						lastAmount = "";
					}
					lastReference = p.getProperty("lastReference");
					if (lastReference == null) {
						lastReference = "";
					}
					lastCategory = p.getProperty("lastCategory");
					if (lastCategory == null) {
						lastCategory = "";
					}

					transactionsToShow = getInt("transactionsToShow");
          if ((transactionsToShow < 0) || (transactionsToShow > 999)) {
						if (FrameManager.screenSize.width > 320) {
							transactionsToShow = 20;
						}
						else {
							transactionsToShow = 10;
						}
					}

					fontSize = getInt("fontSize");
          if (fontSize == -1) {
						if (FrameManager.screenSize.width > 320) {
							fontSize = 12;
						}
						else {
							fontSize = 11;
						}
					}

					fontWeightChoice = getInt("fontWeightChoice");
          if (fontWeightChoice == -1) {
						fontWeightChoice = 0;
					}
					if (fontWeightChoice == 0) {
						fontWeight = Font.PLAIN;
					}
					else {
						fontWeight = Font.BOLD;
					}

					dateType = getInt("dateType");
          if (dateType == -1) {
						if (FrameManager.screenSize.width > 320) {
							dateType = 2;
						}
						else {
							dateType = 0;
						}
					}

					descriptionWidth = getInt("descriptionWidth");
          if (descriptionWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							descriptionWidth = 20;
						}
						else {
							descriptionWidth = 9;
						}
					}

					referenceWidth = getInt("referenceWidth");
          if (referenceWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							referenceWidth = 6;
						}
						else {
							referenceWidth = 0;
						}
					}

					numberWidth = getInt("numberWidth");
          if (numberWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							numberWidth = 10;
						}
						else {
							numberWidth = 9;
						}
					}

					categoryWidth = getInt("categoryWidth");
          if (categoryWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							categoryWidth = 12;
						}
						else {
							categoryWidth = 5;
						}
					}

					accountNameWidth = getInt("accountNameWidth");
          if (accountNameWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							accountNameWidth = 20;
						}
						else {
							accountNameWidth = 15;
						}
					}

					categoryNameWidth = getInt("categoryNameWidth");
          if (categoryNameWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							categoryNameWidth = 30;
						}
						else {
							categoryNameWidth = 20;
						}
					}

					soNameWidth = getInt("soNameWidth");
          if (soNameWidth == -1) {
						if (FrameManager.screenSize.width > 320) {
							soNameWidth = 20;
						}
						else {
							soNameWidth = 10;
						}
					}

					fillerSpace = getInt("fillerSpace");
          if (fillerSpace == -1) {
						if (FrameManager.screenSize.width > 320) {
							fillerSpace = 2;
						}
						else {
							fillerSpace = 1;
						}
					}

					headerOffset = getInt("headerOffset");
          if (headerOffset == -1) {
						headerOffset = 0;
					}

					showOpeningBalance = getInt("showOpeningBalance");
          if (showOpeningBalance == -1) {
						if (FrameManager.screenSize.width > 320) {
							showOpeningBalance = 1;
						}
						else {
							showOpeningBalance = 0;
						}
					}

					isGroupingUsed = getInt("isGroupingUsed");
          if (isGroupingUsed == -1) {
						if (FrameManager.screenSize.width > 320) {
							isGroupingUsed = 1;
						}
						else {
							isGroupingUsed = 0;
						}
					}

					showLastEntry = getInt("showLastEntry");
					if (showLastEntry == -1) {
						showLastEntry = 0;
					}

					optionsDisplay = getInt("optionsDisplay");
					if (optionsDisplay == -1) {
						optionsDisplay = 0;
					}

					passwordThread = getInt("passwordThread");
					if (passwordThread == -1) {
						passwordThread = 1;
					}

					machineType = p.getProperty("machineType");
					if (machineType == null) {

						DialogManager mm = new DialogManager("Select machine");
						Choice machineCh = mm.addChoice("Machine type");
						mm.addChoiceItem(machineCh,"Symbian");
						mm.addChoiceItem(machineCh,"Sharp Zaurus");
						mm.addChoiceItem(machineCh,"Pocket PC");
						mm.addChoiceItem(machineCh,"Windows");
						mm.addChoiceItem(machineCh,"Other");
						mm.addButton("OK");
					  mm.centerShow();
						mm.dispose();

						machineType = mm.getSelectedChoiceString(machineCh);
					}
					
					setMachineVariables();

				}


			  catch (IOException e) {
					System.out.println(e);
				  tm = new TimedMessage(e + " in JabpProperties");
					// Nothing was read, so the machine type and file are asked as at a first start.
					welcomeToJabp();
					setDefaultProperties();
				}

			}

			else {	

				welcomeToJabp();

				setDefaultProperties();

				p.put("fileName", Jabp.jabpFile.getAbsolutePath());
				putInt("regularNumber", regularEntries.size());
				putInt("transactionsToShow", transactionsToShow);
				putInt("fontSize", fontSize);
				putInt("fontWeightChoice", fontWeightChoice);
				putInt("dateType", dateType);
				putInt("descriptionWidth", descriptionWidth);
				putInt("referenceWidth", referenceWidth);
				putInt("numberWidth", numberWidth);
				putInt("categoryWidth", categoryWidth);
				putInt("accountNameWidth", accountNameWidth);
				putInt("categoryNameWidth", categoryNameWidth);
				putInt("soNameWidth", soNameWidth);
				putInt("fillerSpace", fillerSpace);
				putInt("headerOffset", headerOffset);
				putInt("showOpeningBalance", showOpeningBalance);
				putInt("isGroupingUsed", isGroupingUsed);
				putInt("showLastEntry", showLastEntry);
				putInt("optionsDisplay", optionsDisplay);
				putInt("passwordThread", passwordThread);
				p.put("machineType", machineType);
				p.put("lastDescription", lastDescription);
				p.put("lastAmount", lastAmount);
				p.put("lastReference", lastReference);
				p.put("lastCategory", lastCategory);
			}

  }
	
	void saveJabpProperties() {
  
			um = new UntimedMessage("Saving properties...");
		
		  File f = new File("Jabp.ini");

			p.put("fileName", Jabp.jabpFile.getAbsolutePath());
			putInt("regularNumber", regularEntries.size());
			if (regularEntries.size() > 0) {
				for (int i = 0; i < regularEntries.size(); i++) {
					p.put("description" + i, ((Regular)(regularEntries.elementAt(i))).description);
					p.put("amount" + i, ((Regular)(regularEntries.elementAt(i))).amount);
					p.put("reference" + i, ((Regular)(regularEntries.elementAt(i))).reference);
					p.put("category" + i, ((Regular)(regularEntries.elementAt(i))).category);
				}
			}
			putInt("transactionsToShow", transactionsToShow);
			putInt("fontSize", fontSize);
			putInt("fontWeightChoice", fontWeightChoice);
			putInt("dateType", dateType);
			putInt("descriptionWidth", descriptionWidth);
			putInt("referenceWidth", referenceWidth);
			putInt("numberWidth", numberWidth);
			putInt("categoryWidth", categoryWidth);
			putInt("accountNameWidth", accountNameWidth);
			putInt("categoryNameWidth", categoryNameWidth);
			putInt("soNameWidth", soNameWidth);
			putInt("fillerSpace", fillerSpace);
      putInt("headerOffset", headerOffset);
			putInt("showOpeningBalance", showOpeningBalance);
			putInt("isGroupingUsed", isGroupingUsed);
			putInt("showLastEntry", showLastEntry);
			putInt("optionsDisplay", optionsDisplay);
			putInt("passwordThread", passwordThread);
			p.put("machineType", machineType);
			p.put("lastDescription", lastDescription);
			p.put("lastAmount", lastAmount);
			p.put("lastReference", lastReference);
			p.put("lastCategory", lastCategory);

			try {
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f), 8192);
				p.save(out, "Jabp properties file - do not edit");
				out.close();
			}

			catch (IOException e) {
				System.out.println(e);
			  tm = new TimedMessage(e + " in saveJabpProperties");
			}	

      um.removeMessage();
  }

  void setProperties() {

    String s = "";

		DialogManager typeDialog = new DialogManager("Set preferences");
		typeDialog.addText("See User Guide for details");
		Choice typeCh = typeDialog.addChoice("Type");
		typeDialog.addChoiceItem(typeCh,"General");
		typeDialog.addChoiceItem(typeCh,"Symbian");
		typeDialog.addChoiceItem(typeCh,"Nokia 9210");
		typeDialog.addOKCancelButtons();
	  typeDialog.centerShow();

		if (!typeDialog.checkButtons()) {
			typeDialog.dispose();
			return;
		}

		s = typeDialog.getSelectedChoiceString(typeCh);

		typeDialog.dispose();

		if (s.equals("General")) {

			tm = new TimedMessage("Getting preferences...");
      
			DialogManager prefs = new DialogManager("Set preferences");

			Choice machineCh = prefs.addChoice("Machine type");
			prefs.addChoiceItem(machineCh,"Symbian");
			prefs.addChoiceItem(machineCh,"Sharp Zaurus");
			prefs.addChoiceItem(machineCh,"Pocket PC");
			prefs.addChoiceItem(machineCh,"Windows");
			prefs.addChoiceItem(machineCh,"Other");
			if (machineType.equals("Symbian")) {
				prefs.setSelectedChoice(machineCh, 0);
			}
			if (machineType.equals("Sharp Zaurus")) {
				prefs.setSelectedChoice(machineCh, 1);
			}
			if (machineType.equals("Pocket PC")) {
				prefs.setSelectedChoice(machineCh, 2);
			}
			if (machineType.equals("Windows")) {
				prefs.setSelectedChoice(machineCh, 3);
			}
			if (machineType.equals("Other")) {
				prefs.setSelectedChoice(machineCh, 4);
			}

		  TextField ttsTF = prefs.addTextField("Transactions to show", String.valueOf(transactionsToShow));

			Choice fontSizeCh = prefs.addChoice("Font size");
			for (int i = 6; i <= 16; i++) {
				prefs.addChoiceItem(fontSizeCh,String.valueOf(i));
				if (i == fontSize) {
					prefs.setSelectedChoice(fontSizeCh, (i - 6));
				}
			}
		  
			Choice fontWeightCh = prefs.addChoice("Font weight");
			prefs.addChoiceItem(fontWeightCh,"Normal");
			prefs.addChoiceItem(fontWeightCh,"Bold");
			prefs.setSelectedChoice(fontWeightCh, fontWeightChoice);

			Choice dateTypeCh = prefs.addChoice("Date type");
			prefs.addChoiceItem(dateTypeCh,"dd/mm");
			prefs.addChoiceItem(dateTypeCh,"mm/dd");
			prefs.addChoiceItem(dateTypeCh,"dd/mm/yy");
			prefs.addChoiceItem(dateTypeCh,"mm/dd/yy");
			for (int i = 0; i < 4; i++) {
				if (i == dateType) {
					prefs.setSelectedChoice(dateTypeCh, i);
				}
			}

			Choice descriptionWidthCh = prefs.addChoice("Description width");
			for (int i = 0; i <= 20; i++) {
				prefs.addChoiceItem(descriptionWidthCh,String.valueOf(i));
				if (i == descriptionWidth) {
					prefs.setSelectedChoice(descriptionWidthCh, i);
				}
			}

			Choice referenceWidthCh = prefs.addChoice("Reference width");
			for (int i = 0; i <= 20; i++) {
				prefs.addChoiceItem(referenceWidthCh, String.valueOf(i));
				if (i == referenceWidth) {
					prefs.setSelectedChoice(referenceWidthCh, i);
				}
			}

			Choice numberWidthCh = prefs.addChoice("Number width");
			for (int i = 0; i <= 20; i++) {
				prefs.addChoiceItem(numberWidthCh,String.valueOf(i));
				if (i == numberWidth) {
					prefs.setSelectedChoice(numberWidthCh, i);
				}
			}

			Choice categoryWidthCh = prefs.addChoice("Category width");
			for (int i = 0; i <= 20; i++) {
				prefs.addChoiceItem(categoryWidthCh,String.valueOf(i));
				if (i == categoryWidth) {
					prefs.setSelectedChoice(categoryWidthCh, i);
				}
			}

			Choice accountNameWidthCh = prefs.addChoice("Account name width");
			for (int i = 0; i <= 30; i++) {
				prefs.addChoiceItem(accountNameWidthCh,String.valueOf(i));
				if (i == accountNameWidth) {
					prefs.setSelectedChoice(accountNameWidthCh, i);
				}
			}

			Choice categoryNameWidthCh = prefs.addChoice("Category name width");
			for (int i = 0; i <= 40; i++) {
				prefs.addChoiceItem(categoryNameWidthCh,String.valueOf(i));
				if (i == categoryNameWidth) {
					prefs.setSelectedChoice(categoryNameWidthCh, i);
				}
			}

			Choice soNameWidthCh = prefs.addChoice("Order name width");
			for (int i = 0; i <= 30; i++) {
				prefs.addChoiceItem(soNameWidthCh,String.valueOf(i));
				if (i == soNameWidth) {
					prefs.setSelectedChoice(soNameWidthCh, i);
				}
			}

			Choice fillerSpaceCh = prefs.addChoice("Filler space");
			for (int i = 0; i <= 3; i++) {
				prefs.addChoiceItem(fillerSpaceCh,String.valueOf(i));
				if (i == fillerSpace) {
					prefs.setSelectedChoice(fillerSpaceCh, i);
				}
			}

			Choice openingBalanceCh = prefs.addChoice("Show open balance");
			prefs.addChoiceItem(openingBalanceCh,"No");
			prefs.addChoiceItem(openingBalanceCh,"Yes");
			prefs.setSelectedChoice(openingBalanceCh, showOpeningBalance);

			Choice groupingUsedCh = prefs.addChoice("Group thousands");
			prefs.addChoiceItem(groupingUsedCh,"No");
			prefs.addChoiceItem(groupingUsedCh,"Yes");
			prefs.setSelectedChoice(groupingUsedCh, isGroupingUsed);

		  Choice showLastEntryCh = prefs.addChoice("Show last entry");
			prefs.addChoiceItem(showLastEntryCh,"No");
			prefs.addChoiceItem(showLastEntryCh,"Yes");
			prefs.setSelectedChoice(showLastEntryCh, showLastEntry);

			Choice optionsDisplayCh = prefs.addChoice("Options display");
			prefs.addChoiceItem(optionsDisplayCh,"Popup");
			prefs.addChoiceItem(optionsDisplayCh,"Buttons");
			prefs.setSelectedChoice(optionsDisplayCh, optionsDisplay);

			prefs.addOKCancelButtons();
		  prefs.centerShow();

			if (!prefs.checkButtons()) {
				prefs.dispose();
				return;
			}
			
			machineType = prefs.getSelectedChoiceString(machineCh);
			
			setMachineVariables();
			
			transactionsToShow = (int)prefs.getUserDouble(ttsTF);
			if (transactionsToShow == 0) {
				transactionsToShow = 20;
			}

			fontSize = prefs.getSelectedChoiceItem(fontSizeCh)+6;

			fontWeightChoice = prefs.getSelectedChoiceItem(fontWeightCh);
      
			dateType = prefs.getSelectedChoiceItem(dateTypeCh);

			descriptionWidth = prefs.getSelectedChoiceItem(descriptionWidthCh);

			referenceWidth = prefs.getSelectedChoiceItem(referenceWidthCh);

			numberWidth = prefs.getSelectedChoiceItem(numberWidthCh);

			categoryWidth = prefs.getSelectedChoiceItem(categoryWidthCh);

			accountNameWidth = prefs.getSelectedChoiceItem(accountNameWidthCh);

			categoryNameWidth = prefs.getSelectedChoiceItem(categoryNameWidthCh);
      
			soNameWidth = prefs.getSelectedChoiceItem(soNameWidthCh);

			fillerSpace = prefs.getSelectedChoiceItem(fillerSpaceCh);

			if (fontWeightChoice == 0) {
				fontWeight = Font.PLAIN;
			}
			else {
				fontWeight = Font.BOLD;
			}

      showOpeningBalance = prefs.getSelectedChoiceItem(openingBalanceCh);

			isGroupingUsed = prefs.getSelectedChoiceItem(groupingUsedCh);
      
			showLastEntry = prefs.getSelectedChoiceItem(showLastEntryCh);

			optionsDisplay = prefs.getSelectedChoiceItem(optionsDisplayCh);
      
			prefs.dispose();

    }
    
		if (s.equals("Symbian")) {

			DialogManager sp = new DialogManager("Set preferences");

			Choice selectHeaderOffsetCh = sp.addChoice("Header offset");
			for (int i = 0; i <= 3; i++) {
				sp.addChoiceItem(selectHeaderOffsetCh,String.valueOf(i));
				if (i == headerOffset) {
					sp.setSelectedChoice(selectHeaderOffsetCh, i);
				}
			}

			sp.addOKCancelButtons();
		  sp.centerShow();

			if (!sp.checkButtons()) {
				sp.dispose();
				return;
			}
			
			headerOffset = sp.getSelectedChoiceItem(selectHeaderOffsetCh);
      
			sp.dispose();
		}
	
    if (s.equals("Nokia 9210")) {

			DialogManager n1 = new DialogManager("Set preferences");
      
			Choice passwordThreadCh = n1.addChoice("Use password thread");
			n1.addChoiceItem(passwordThreadCh,"No");
			n1.addChoiceItem(passwordThreadCh,"Yes");
			n1.setSelectedChoice(passwordThreadCh, passwordThread);


			n1.addOKCancelButtons();
		  n1.centerShow();

			if (!n1.checkButtons()) {
				n1.dispose();
				return;
			}
			
			passwordThread = n1.getSelectedChoiceItem(passwordThreadCh);
      
			n1.dispose();
    }

	}

  void setDefaultProperties() {

		setMachineVariables();
		
		if (FrameManager.screenSize.width > 320) {

			transactionsToShow = 20;

      fontSize = 12;

			dateType = 2;

			descriptionWidth = 20;

			referenceWidth = 10;

			numberWidth = 10;

			categoryWidth = 12;

			accountNameWidth = 20;

			categoryNameWidth = 30;

			soNameWidth = 20;

			fillerSpace = 2;

      headerOffset = 0;

			showOpeningBalance = 1;

			isGroupingUsed = 1;

		}
		else if (machineType.equals("Sharp Zaurus")) {

			transactionsToShow = 20;

      fontSize = 11;

			dateType = 0;

			descriptionWidth = 9;

      referenceWidth = 0;

      numberWidth = 9;

			categoryWidth = 5;

			accountNameWidth = 15;

			categoryNameWidth = 20;

			soNameWidth = 10;

			fillerSpace = 1;

			headerOffset = 0;

      showOpeningBalance = 0;

			isGroupingUsed = 0;

		}

		else {

			transactionsToShow = 20;

      fontSize = 11;

			dateType = 0;

			descriptionWidth = 7;

			referenceWidth = 0;

			numberWidth = 9;

			categoryWidth = 4;

			accountNameWidth = 12;

			categoryNameWidth = 20;

			soNameWidth = 8;

			fillerSpace = 1;

			headerOffset = 0;

      showOpeningBalance = 0;

			isGroupingUsed = 0;
			
		}

		fontWeightChoice = 0;

		showLastEntry = 0;

		optionsDisplay = 0;

		if (machineType.equals("Sharp Zaurus")) {
			optionsDisplay = 1;
		}

		passwordThread = 1;

    lastDescription = "";

		lastAmount = "";

		lastReference = "";

    lastCategory = "";
  
  }
  
  void welcomeToJabp() {

    DialogManager mm = new DialogManager("Select machine");
		Choice machineCh = mm.addChoice("Machine type");
		mm.addChoiceItem(machineCh,"Symbian");
		mm.addChoiceItem(machineCh,"Sharp Zaurus");
		mm.addChoiceItem(machineCh,"Pocket PC");
		mm.addChoiceItem(machineCh,"Windows");
		mm.addChoiceItem(machineCh,"Other");
		mm.addButton("OK");
	  mm.centerShow();
		mm.dispose();

		machineType = mm.getSelectedChoiceString(machineCh);
		
		setMachineVariables();
		
    DialogManager ww = new DialogManager("Welcome");
    ww.addText("Jabp needs some information");
    ww.addText("to get started");
    ww.addText("Step 1: enter a filename");
    ww.addText("Step 2: enter a home currency");
    ww.addText("Step 3: enter an account");
    ww.addText("The program will prompt");
    ww.addText("you at each stage");
    ww.addButton("OK");
  	ww.centerShow();

    File f;

    while(true) {

      f = getNewFileName();
			
			if (f != null) {
				break;
			}
      tm = new TimedMessage("You must specify a filename");
    }

		Jabp.jabpFile = f;

		String sx = f.getAbsolutePath();

		// only look for the extension and suffix in the file name, not in the directories
		int nameStart = sx.lastIndexOf(File.separatorChar) + 1;

		int dot = sx.indexOf(".", nameStart);

		if (dot > -1) {
			Jabp.jabpFile = new File(sx.substring(0, dot));
		}

		int underscore = sx.indexOf("_", nameStart);

		if (underscore > -1) {
			Jabp.jabpFile = new File(sx.substring(0, underscore));
		}

    ww.dispose();

		createIntegrityCheckFile(Jabp.jabpFile);
  
	}

	File getNewFileName() {

		FileDialog fd;

		fd = new FileDialog(Jabp.fm, "Specify Jabp file", FileDialog.SAVE);
		
		File startFile;
		
		if (Jabp.jabpFile == null) {
			if (machineType.equals("Pocket PC")) {
				startFile = new File("Mydata");
			}
			else {
				startFile = new File(System.getProperty("user.home") + "/Jabp");
				startFile.mkdirs();
			}
			fd.setDirectory(startFile.getAbsolutePath());
		}
		else {
			fd.setDirectory(Jabp.jabpFile.getParent());
		}

		fd.show();

		if (fd.getFile() == null) {
			return null;
		}

		String fileName;
		
		fileName = fd.getDirectory() + fd.getFile();
		
		File f;

		f = new File(fileName);

		return f;

	}

	void createIntegrityCheckFile(File jabpFile) {
  
		String s = jabpFile.getAbsolutePath() + "_IntegrityCheck.jabp";
    
		File f = new File(s);

		try {
				FileWriter out = new FileWriter(f);
				out.close();
		}

		catch (IOException e) {
			tm = new TimedMessage("Could not create Integrity Check File");
			System.out.println(e);
		}
  
	}
	
	void setMachineVariables() {
	
		if (machineType.equals("Symbian")) {
			multipleItemsFlag = true;
			itemListenerFlag = true;
		  JabpProperties.fixedFontName = "monospaced";
			
		}
		else if (machineType.equals("Sharp Zaurus")) {
			multipleItemsFlag = false;
			itemListenerFlag = false;
			JabpProperties.fixedFontName = "fixed";

			//Modify size of window
			FrameManager.screenSize.height = 260;
			Jabp.fm.setSize(FrameManager.screenSize);
		}
		else {
			multipleItemsFlag = false;
			itemListenerFlag = false;
		  JabpProperties.fixedFontName = "monospaced";
		}
		
	}

	void putInt(String key, int n) {
		p.put(key, String.valueOf(n));
	}

	int getInt(String key) {

			Integer i = (new Integer(-1));

			if (p.getProperty(key) != null) {
				i = Integer.valueOf(p.getProperty(key));
			}

      
			return i.intValue();
	}

}
