/*
 * Shows a list of saved option files and restores the chosen one into the shared IxsaVio.Options
 * preferences. initLoad must store the file names before the dialog is shown, because
 * onCreateDialog builds its list from that static array and the click handler reuses it by index.
 * loadOpt parses an XML file of opt elements and writes each one with the type its type attribute
 * names. The dialog calls it with mode 2 and then finishes the host activity, whatever the result.
 */
package ixsavio.base.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.FileInputStream;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import ixsavio.base.IxsaVio;
import ixsavio.base.R;
import ixsavio.base.myToast;

public class frag_Dialog_Load_Opt extends DialogFragment {
	/**
	 * These are names relative to IxsaVio.pathIxsaVio, since each one is appended to that folder
	 * to form the path.
	 */
	static String[] saNames;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.tl_pr_Genegal_Load_Opt)
				.setItems(saNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						if (loadOpt((IxsaVio.pathIxsaVio + saNames[i]), 2)) {
						myToast.make_Green(getActivity(), "Load: " +
						saNames[i] + " - " + getString(R.string.st_Ok), myToast.SHORT).show();
						 } else {
						 myToast.make_Red(getActivity(), getString(R.string.st_Error), myToast.SHORT).show(); }

						// The host activity is finished after success and after failure alike.
						getActivity().finish();
					}
				}).setNegativeButton(R.string.st_Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).create();
	}

	public static void initLoad(String[] files) {
		frag_Dialog_Load_Opt.saNames = files;
	}
	
	// fl == 1: stored colour options are removed first, fl == 2: all options but the data folder pathIxsaVio are removed first
	public static boolean loadOpt(String path, int fl) {
		try {
			// Parsing happens before any option is removed, so a file that cannot be opened or
			// parsed returns false and leaves the stored options untouched.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FileInputStream(path));

			if (fl == 1) {
				for (Map.Entry<String, ?> o : IxsaVio.Options.getAll().entrySet()) {
					if (o.getKey().toString().startsWith("color")) IxsaVio.Options.edit().remove(o.getKey().toString()).apply();
				}
			} else if (fl == 2) IxsaVio.Options.edit().clear().putString("pathIxsaVio", IxsaVio.Options.getString("pathIxsaVio", null)).apply();

			NodeList nl = doc.getElementsByTagName("opt");
			String nm, tp;
			int i = 0;

			while (i < nl.getLength()) {
				
				// Each opt needs name and type attributes and, for scalar types, a text child. If
				// one is missing, the code throws and the method returns false, but options
				// written by earlier elements stay written.
				nm = nl.item(i).getAttributes().getNamedItem("name").getNodeValue();
				tp = nl.item(i).getAttributes().getNamedItem("type").getNodeValue();
				// Types are matched by prefix, so type="integer" is read as int. For example, <opt
				// name="a" type="int"> 5 </opt> stores the int 5 under a.
				if (tp.startsWith("string")) {
					IxsaVio.Options.edit().putString(nm, nl.item(i).getFirstChild().getNodeValue().trim()).apply();
				}

				if (tp.startsWith("int")) {
					IxsaVio.Options.edit()
							.putInt(nm, Integer.parseInt(nl.item(i).getFirstChild().getNodeValue().trim())).apply();
				}

				if (tp.startsWith("long")) {
					IxsaVio.Options.edit()
							.putLong(nm, Long.parseLong(nl.item(i).getFirstChild().getNodeValue().trim())).apply();
				}

				if (tp.startsWith("float")) {
					IxsaVio.Options.edit()
							.putFloat(nm, Float.parseFloat(nl.item(i).getFirstChild().getNodeValue().trim())).apply();
				}

				if (tp.startsWith("bool")) {
					IxsaVio.Options.edit().putBoolean(nm, Boolean.parseBoolean(nl.item(i).getFirstChild().getNodeValue().trim())).apply();
				}
				
				if (tp.startsWith("set")) {
					NodeList set = nl.item(i).getChildNodes();
					HashSet<String> set0 = new HashSet<>();
					int i2 = 0;
					while (i2 < set.getLength()) {
						// Only child elements whose name starts with e become set members, and
						// their text is not trimmed. Whitespace text nodes are named #text, so
						// this test skips them.
						if (set.item(i2).getNodeName().startsWith("e"))
							set0.add(set.item(i2).getFirstChild().getNodeValue());
						i2++;
					}
					IxsaVio.Options.edit().putStringSet(nm, set0).apply();
				}
				i++;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
