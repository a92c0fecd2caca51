/*
 * Holds one set of settings (norm, short and long options, chosen descriptive variables, user
 * dictionaries, stakeholders, field names and a characters string) and turns it into an XML
 * fragment and back. getXML writes one element per setting, and settingsConstructor returns a SAX
 * handler that rebuilds a Settings from those same element names, setting fields directly as each
 * element closes. Dictionary names are written but not read back, and descriptives come back only
 * when their id matches a built-in descriptive. A counter hands out increasing file ids once
 * existing ids have been registered through registerid.
 */
package com.teltara.ui.models;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ResultDefaultHandler;
import com.teltara.ui.variables.Descriptives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Settings implements ISettings {

	private DictionProject project;
	private INorm norm;
	/**
	 * These defaults hold for the no-argument and parent constructors; the copy constructor
	 * overwrites both.
	 */
	private ShortOption shortOption = ShortOption.EXTRAPOLATE;
	private LongOption longOption = LongOption.AVERAGE;
	/**
	 * LinkedHashSet keeps insertion order for the XML output and drops an item added twice.
	 */
	private Collection<IUserDictionary> dictionaries = new LinkedHashSet<>();
	private Collection<IDescriptiveVariable> descriptives = new LinkedHashSet<>();
	private List<IStakeHolder> stakeHolders = new ArrayList<>();
	private List<String> fieldnames = new ArrayList<>();
	private String characters;
	private boolean useStakeholders;
	private boolean standardAnalysisOverride;

	private ISettingsResource parent;

	/**
	 * Highest id registered or issued so far; with none registered, the first getNewFileID call
	 * returns 1.
	 */
	private int lastid = 0;

	public Settings() {

	}

	/**
	 * Copies norm, options, flags and characters, and puts the other settings' descriptives,
	 * stakeholders and field names into this object's own fresh collections; user dictionaries,
	 * project and parent are not copied, so dictionaries start empty and parent is null.
	 */
	public Settings(ISettings settings) {
		this.norm = settings.getNorm();
		this.longOption = settings.getLongOption();
		this.shortOption = settings.getShortOption();
		this.useStakeholders = settings.useStakeholders();
		this.standardAnalysisOverride = settings.getStandardAnalysisOverride();
		for (IDescriptiveVariable v : settings.getDescriptives())
			this.descriptives.add(v);
		for (IStakeHolder h : settings.getStakeHolders())
			this.stakeHolders.add(h);
		for (String f : settings.getFieldNames())
			this.fieldnames.add(f);
		this.characters = settings.getCharacters();
	}

	public Settings(DictionProject project, ISettings settings) {
		this(settings);
		this.project = project;
	}

	/**
	 * Assert.isNotNull fails on a null parent; the starting norm comes from the same Toolkit.head
	 * fallback that getNorm uses.
	 */
	public Settings(ISettingsResource parent) {
		Assert.isNotNull(parent);
		this.parent = parent;
		this.norm = Toolkit.head(DictionManager.getInstance().getAvailableNorms());
		this.dictionaries = new LinkedHashSet<>();
		this.descriptives = new LinkedHashSet<>();
		this.stakeHolders = new ArrayList<>();
		this.fieldnames = new ArrayList<>();

	}

	@Override
	public boolean useStakeholders() {
		return useStakeholders;
	}

	@Override
	public void setUseStakeholders(boolean stakeholders) {
		this.useStakeholders = stakeholders;
	}

	@Override
	public boolean getStandardAnalysisOverride() {
		return standardAnalysisOverride;
	}

	@Override
	public void setStandardAnalysisOverride(boolean override) {
		this.standardAnalysisOverride = override;
	}

	@Override
	public LongOption getLongOption() {
		return longOption;
	}

	@Override
	public void setLongOption(LongOption longOption) {
		this.longOption = longOption;
	}

	/**
	 * Fills in a missing norm on first read, for example after the no-argument constructor.
	 */
	@Override
	public INorm getNorm() {
		if (norm == null)
			norm = Toolkit.head(DictionManager.getInstance().getAvailableNorms());
		return norm;
	}

	@Override
	public void setNorm(INorm norm) {
		this.norm = norm;
	}

	@Override
	public ShortOption getShortOption() {
		return shortOption;
	}

	@Override
	public void setShortOption(ShortOption shortOption) {
		this.shortOption = shortOption;
	}

	@Override
	public DictionProject getProject() {
		return project;
	}

	public Collection<IUserDictionary> getUserDictionaries() {
		return dictionaries;
	}

	/**
	 * Keeps the caller's collection itself, as setDescriptives does, so later changes made by the
	 * caller show up here; setFieldNames and setStakeHolders copy instead.
	 */
	public void setUserDictionaries(Collection<IUserDictionary> dictionaries) {
		this.dictionaries = dictionaries;
	}

	public void addUserDictionary(UserDictionary dict) {
		dictionaries.add(dict);
	}

	@Override
	public Collection<IDescriptiveVariable> getDescriptives() {
		return descriptives;
	}

	@Override
	public void setDescriptives(Collection<IDescriptiveVariable> descriptives) {
		this.descriptives = descriptives;
	}

	@Override
	public void addDescriptive(IDescriptiveVariable desc) {
		descriptives.add(desc);
	}

	@Override
	public void removeDescriptive(IDescriptiveVariable desc) {
		descriptives.remove(desc);
	}

	@Override
	public List<String> getFieldNames() {
		return fieldnames;
	}

	@Override
	public void setFieldNames(List<String> fieldNames) {
		// Copies into a new list, so later changes to the caller's list do not reach these
		// settings; a null argument throws NullPointerException.
		this.fieldnames = new ArrayList<>(fieldNames);
	}

	@Override
	public List<IStakeHolder> getStakeHolders() {
		return stakeHolders;
	}

	@Override
	public void setStakeHolders(List<IStakeHolder> stakeHolders) {
		this.stakeHolders = new ArrayList<>(stakeHolders);
	}

	@Override
	public String getCharacters() {
		// Null reads as empty, so equals treats a null and an empty characters string as the same.
		return characters == null ? "" : characters;
	}

	@Override
	public void setCharacters(String characters) {
		this.characters = characters;
	}

	/**
	 * Keeps the maximum: registering 3 and then 2 leaves 3, and the next getNewFileID returns 4.
	 */
	public void registerid(int id) {
		if (lastid < id)
			lastid = id;
	}

	public int getNewFileID() {
		return ++lastid;
	}

	@Override
	public String getXML() {
		final StringBuilder xml = new StringBuilder();
		// Reads the norm field directly rather than through getNorm, so a norm must already be
		// set. The enum options are written by toString and read back with valueOf, which expects
		// the constant name.
		xml.append("\n<settings>\n" + "  <norm>" + norm.getId() + "</norm>" + "\n  <longoption>" + longOption + "</longoption>" + "\n  <shortoption>" + shortOption + "</shortoption>"
				+ "\n  <usestakeholders>" + (useStakeholders ? "true" : "false") + "</usestakeholders>"
				+ "\n  <standardoverride>" + standardAnalysisOverride + "</standardoverride>");
		xml.append("\n  <descriptives>");
		for (final IDescriptiveVariable desc : descriptives)
			xml.append("\n    <descriptive>" + desc.getID() + "</descriptive>");
		xml.append("\n  </descriptives>");

		xml.append("\n  <dictionaries>");
		for (final IUserDictionary dict : dictionaries)
			xml.append("\n    <dictionary>" + Toolkit.xmlClean(dict.getName()) + "</dictionary>");
		xml.append("\n  </dictionaries>");

		xml.append("\n  <fieldnames>");
		// Ids f0, f1 and so on follow list position; the reader ignores the id attribute and
		// restores field names in document order.
		for (int i = 0; i < fieldnames.size(); i++)
			xml.append("\n    <fieldname id='f" + i + "'>" + Toolkit.xmlClean(fieldnames.get(i)) + "</fieldname>");
		xml.append("\n  </fieldnames>");

		xml.append("\n  <stakeholders>");
		// The stakeholder's id and hex color go in attributes and its name in the text; names pass
		// through xmlClean, while ids and the norm id are written as they are.
		for (IStakeHolder s : stakeHolders)
			xml.append("\n  <stakeholder ID=\"" + s.getID() + "\" color=\"" + Colors.toHex(s.getColor()) + "\">" + Toolkit.xmlClean(s.getName()) + "</stakeholder>");
		xml.append("\n  </stakeholders>");

		xml.append("\n  <characters>" + (characters == null ? "" : Toolkit.xmlClean(characters)) + "</characters>");

		xml.append("\n</settings>");
		return xml.toString();
	}

	/**
	 * Starts from new Settings(parent), so parent must be non-null, and any element missing from
	 * the XML leaves its default in place. Text is collected into sb, which is reset at every
	 * start tag, so at an end tag it holds only the text seen since the most recent start tag.
	 */
	public static ResultDefaultHandler<ISettings> settingsConstructor(ISettingsResource parent) {
		return new ResultDefaultHandler<ISettings>() {
			Settings result;
			StringBuilder sb;
			DictionManager dc;
			Map<String, IDescriptiveVariable> descs;
			private int stakeid;
			private Color stakec;
			{
				result = new Settings(parent);
				dc = DictionManager.getInstance();
				descs = Descriptives.getBuiltinDescriptives();
			}

			@Override
			public ISettings getResult() {
				return result;
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				sb = new StringBuilder();
				if (qName.equals("stakeholder")) {
					// The id and color are captured here and joined with the name text in
					// endElement. A non-numeric ID throws NumberFormatException, and
					// Display.getCurrent() returns null on a thread with no display.
					stakeid = Integer.parseInt(attributes.getValue("ID"));
					stakec = Colors.getColor(Display.getCurrent(), attributes.getValue("color"));
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Guards against text arriving before the first start tag, when no buffer exists
				// yet.
				if (sb != null)
					sb.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (qName.equals("norm"))
					result.norm = dc.getNorm(sb.toString());
				if (qName.equals("longoption"))
					result.longOption = LongOption.valueOf(sb.toString());
				if (qName.equals("shortoption"))
					result.shortOption = ShortOption.valueOf(sb.toString());
				// Only the exact text "true" sets the flag; any other text clears it.
				if (qName.equals("usestakeholders"))
					result.useStakeholders = sb.toString().equals("true");
				if (qName.equals("standardoverride"))
					result.standardAnalysisOverride = sb.toString().equals("true");
				if (qName.equals("dictionary")) {
					// user dictionaries are not restored from the settings
				}
				if (qName.equals("descriptive")) {
					// Looked up by the written id in the built-in descriptives; ids not found
					// there are skipped without notice.
					IDescriptiveVariable d = descs.get(sb.toString());
					if (d != null)
						result.addDescriptive(d);
				}
				if (qName.equals("fieldname")) {
					// Appends to the result's list, which starts empty.
					result.fieldnames.add(sb.toString());
				}
				if (qName.equals("stakeholder"))
					result.stakeHolders.add(new StakeHolder(stakeid, sb.toString(), stakec));

				if (qName.equals("characters"))
					result.characters = sb.toString();
			}
		};
	}

	public ISettingsResource getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares against any ISettings through its getters; project, parent, user dictionaries
		// and lastid take no part in the comparison.
		if (!(obj instanceof ISettings))
			return false;
		if (this == obj)
			return true;
		ISettings other = (ISettings) obj;
		if (!longOption.equals(other.getLongOption()))
			return false;
		if (!shortOption.equals(other.getShortOption()))
			return false;
		if (!norm.equals(other.getNorm()))
			return false;
		// Set equality ignores order, whereas the stakeholder and field-name lists below must
		// match in order.
		if (!descriptives.equals(other.getDescriptives()))
			return false;
		if (!stakeHolders.equals(other.getStakeHolders()))
			return false;
		if (!fieldnames.equals(other.getFieldNames()))
			return false;
		if (useStakeholders != other.useStakeholders())
			return false;
		if (standardAnalysisOverride != other.getStandardAnalysisOverride())
			return false;
		if (!getCharacters().equals(other.getCharacters()))
			return false;
		return true;
	}

}
