/*
 * Reads an XML stream of fc_activity elements with nested fv_view elements and turns it into maps
 * or ordered lists of string pairs. Each of the three methods builds its own namespace-aware pull
 * parser over a UTF-8 stream and walks events until END_DOCUMENT, so each call consumes its own
 * stream. Attributes are read by position, not by name: in every element the first attribute is
 * the key and the second is the value, so attribute order in the XML decides the result.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.xmlparser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FcFvPullParser {
    private String startTag = "fc_activity";
    private String startSubTag = "fv_view";

    /**
     * 解析FVSubName
     *
     * @param is
     * @return List<HashMap>，key = fcName + fvName
     * @throws Exception
     */
    public List<HashMap<String, String>> parseFC_FV(InputStream is) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        // Stays null until the START_DOCUMENT event, which is the parser's first event, so the
        // list exists before any tag is seen.
        List<HashMap<String, String>> fcfvInfos = null;
        HashMap<String, String> bean = null;
        // Carried over from the enclosing fc_activity, so every fv_view key gets its activity name
        // as a prefix.
        String fcName = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    fcfvInfos = new ArrayList<HashMap<String, String>>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(startTag)) {
                        bean = new HashMap<String, String>();
                        fcName = parser.getAttributeValue(0).trim();
                        bean.put(fcName, parser.getAttributeValue(1).trim());
                    } else if (parser.getName().equals(startSubTag)) {
                        // Example: an fc_activity with attributes Main and a.MainFC puts Main ->
                        // a.MainFC. A child fv_view with Home and a.HomeFV then puts MainHome ->
                        // a.HomeFV into the same map.
                        String fvName = fcName + parser.getAttributeValue(0).trim();
                        bean.put(fvName, parser.getAttributeValue(1).trim());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag)) {
                        // One map per fc_activity is added when the element closes, so the list
                        // follows document order.
                        fcfvInfos.add(bean);
                        bean = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return fcfvInfos;
    }

    /**
     * 解析FCs
     *
     * @param is
     * @return HashMap
     * @throws Exception
     */
    public HashMap<String, String> parseFC(InputStream is) throws Exception {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        HashMap<String, String> fcInfos = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    fcInfos = new HashMap<String, String>();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(startTag)) {
                        // Only fc_activity elements are read here. A repeated first attribute
                        // overwrites the earlier value, as HashMap.put does.
                        fcInfos.put(parser.getAttributeValue(0).trim(), parser.getAttributeValue(1).trim());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return fcInfos;
    }

    /**
     * 根据指定的FactoryClassName 获取所有FV对移动端的显示顺序
     *
     * @param is
     * @param fcName
     * @return
     * @throws Exception
     */
    public List<Bean> parseAllFVByFC(InputStream is, String fcName) throws Exception {
        // A null or empty name is rejected up front with a NullPointerException.
        if (fcName == null || fcName.equals("")) {
            throw new NullPointerException("fcName is null");
        }
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        List<Bean> fves = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals(startTag)) {
                        String text = parser.getAttributeValue(0);
                        // The first attribute is compared without trimming, unlike the keys and
                        // values stored by the other methods.
                        if (text.equals(fcName)) {
                            fves = new ArrayList<Bean>();
                        }
                    } else if (parser.getName().equals(startSubTag)) {
                        // fv_view elements count only after the matching fc_activity has started,
                        // so those belonging to other activities are ignored.
                        if (fves != null) {
                            Bean mBean = new Bean(parser.getAttributeValue(0).trim(), parser.getAttributeValue(1).trim());
                            fves.add(mBean);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals(startTag)) {
                        if (fves != null) {
                            // Returns when the first matched activity closes, with its fv_view
                            // entries in document order. If no activity matches, the loop ends and
                            // null is returned.
                            return fves;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        return fves;
    }

    /**
     * Holds one fv_view's first attribute as name and its second as value. The fields are
     * package-private, so FcFvXMLManager reads value directly.
     */
    class Bean {
        String name;
        String value;

        public Bean(String name, String value) {
            super();
            this.name = name;
            this.value = value;
        }


    }
}
