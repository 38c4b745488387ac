/*
 * Turns a Chinese string into lowercase toneless pinyin with pinyin4j, joining one reading per
 * character with no separators; AreaManager stores the result alongside area names.
 */
package net.zenvotro.winbase.areas;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import net.zenvotro.winbase.winlog.WinLog;

public class HanziToPinyin {
	
	private static final String TAG = HanziToPinyin.class.getSimpleName();
	
	public static String toPinyin(String hanzi)
	{
		// Null gives null, and an empty string gives "".
		if(hanzi == null)
			return null;
		HanyuPinyinOutputFormat hanyuPinyin = new HanyuPinyinOutputFormat();
		hanyuPinyin.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		hanyuPinyin.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		hanyuPinyin.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		
		StringBuilder sb = new StringBuilder();
		int m = hanzi.length();
		char c;
		String[] pys;
		for(int i = 0; i < m; ++i)
		{
			c = hanzi.charAt(i);
			// only CJK unified ideographs are converted, other characters are dropped
			if(c >= 0x4E00 && c <= 0x9FA5)
			{
				try{
					// A character with several readings contributes only the first reading the
					// library returns, so "北京" becomes "beijing". With WITH_U_UNICODE, ü stays as
					// that letter rather than "v". A format error is logged, and the character is
					// skipped.
					pys = PinyinHelper.toHanyuPinyinStringArray(c, hanyuPinyin);
					if(pys != null && pys.length > 0)
					{
						sb.append(pys[0]);
					}
				}catch(BadHanyuPinyinOutputFormatCombination e){
					WinLog.e(TAG, e.getMessage());
				}
			}
		}
		
		return sb.toString();
	}
}
