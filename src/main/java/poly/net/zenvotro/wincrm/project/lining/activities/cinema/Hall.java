/*
 * Holds one hall's id, name, seat count and its sections keyed by section id.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import java.util.HashMap;
import java.util.Map;

/**
 * 影院影厅数据
 */

public class Hall {

	public static final String NORMAL_ID = "01";
	public static final String NORMAL_NAME = "普通区";

	public String hallId;
	public String hallName;
	public int seatNum;

	// key == sectionid
	public Map<String, Section> sections = new HashMap<String, Section>();

	/**
	 * Fills missing grid cells through Section.sort on every call; null for an unknown id.
	 */
	public Section getSection(String sectionId) {
		Section section = sections.get(sectionId);
		if (section != null) {
			section.sort();
		}
		return section;
	}
}
