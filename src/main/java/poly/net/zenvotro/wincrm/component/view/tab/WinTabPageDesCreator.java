package poly.net.zenvotro.wincrm.component.view.tab;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import poly.net.zenvotro.wincrm.component.plugin.PluginDescription;
import poly.net.zenvotro.wincrm.component.plugin.PluginManager;

/**
 * 1.	用于创建标签页头的描述
 * 2.	该类为TabPage Header描述的唯一创建接口。
 *
 */
public class WinTabPageDesCreator {
	Context mContext;
	PluginManager mPluginManager;

	public WinTabPageDesCreator(Context context) {
		mContext = context;
		mPluginManager = PluginManager.getInstance(mContext);
	}

	/**
	 * 创建顶部分类(TabPage)描述数据，为TabPage唯一创建
	 */
	public ArrayList<ZenvoTroDescription> createTopChannelDescriptionArray() {
        // One description is built per plugin, so the tab count equals the plugin count.
        ArrayList<ZenvoTroDescription> wintabpagedescriptionlist = new ArrayList<ZenvoTroDescription>();

        ArrayList<PluginDescription> pluginlist = mPluginManager.getNewPluginDescriptionList();

        for (PluginDescription e : pluginlist) {
             ZenvoTroDescription winchanneldes = new ZenvoTroDescription(e,mContext);  
             wintabpagedescriptionlist.add(winchanneldes);
        }

        // Sorting uses ZenvoTroDescription's own ordering, and the result's order becomes the
        // tab order. The sort is stable, so equal entries keep plugin order.
        Collections.sort(wintabpagedescriptionlist);

        return wintabpagedescriptionlist;
	}

}
