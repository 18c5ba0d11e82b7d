/*
 * Builds city lists for a picker with an index bar: hot cities under "#", then every city grouped
 * under the first letter of its pinyin initials. Both entry points fill a list through addCities,
 * which records each heading's list position in the shared Constants.CACHES.SELECTORS map so the
 * index bar can jump to it. Each list is then handed to the callback synchronously on the calling
 * thread. loadAddress rebuilds the shared Constants.CACHES.HOT_ADDRESSES in place; searchAddress
 * builds a fresh filtered list.
 */
package net.quanotec.app.base.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.common.Constants;
import net.quanotec.app.base.entity.HotAddress;

/**
 * 城市数据：热门城市加按拼音首字母分组的城市，索引位置存入Constants.CACHES.SELECTORS
 */
public class LoadAddress {

	/** 热门城市的索引标记 */
	public static final String HOT = "#";

	/** 右侧索引 */
	public static final String[] INDEXS = { HOT, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final String HOT_CITIES = "北京,上海,广州,深圳,重庆,天津,杭州,南京,武汉,成都,西安";

	private static final String CITIES = "北京,上海,天津,石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水,"
			+ "太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁,呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,"
			+ "沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛,长春,吉林,四平,辽源,通化,白山,"
			+ "松原,白城,延吉,哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,"
			+ "南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁,杭州,宁波,温州,嘉兴,湖州,绍兴,金华,"
			+ "舟山,台州,丽水,合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,池州,宣城,"
			+ "福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德,南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶,"
			+ "济南,青岛,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,郑州,开封,洛阳,平顶山,安阳,鹤壁,"
			+ "新乡,焦作,许昌,三门峡,南阳,商丘,信阳,周口,驻马店,武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,"
			+ "随州,恩施,长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,永州,怀化,娄底,广州,韶关,深圳,珠海,汕头,佛山,"
			+ "江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮,南宁,柳州,桂林,梧州,北海,"
			+ "防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左,海口,三亚,成都,自贡,攀枝花,德阳,绵阳,广元,遂宁,内江,乐山,"
			+ "南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,贵阳,六盘水,遵义,安顺,昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,"
			+ "大理,拉萨,西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛,兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,"
			+ "酒泉,庆阳,定西,西宁,银川,石嘴山,吴忠,固原,中卫,乌鲁木齐,克拉玛依,吐鲁番,哈密,香港,澳门,台北";

	public interface Callback {
		public void onCallback(List<HotAddress> hotAddresses);
	}

	/**
	 * 加载全部城市到Constants.CACHES.HOT_ADDRESSES
	 */
	public static void loadAddress(Context context, Callback callback) {
		List<HotAddress> addresses = Constants.CACHES.HOT_ADDRESSES;
		// Cleared and refilled in place, so every holder of this shared list sees the new
		// contents. The hot block is one heading plus 11 cities, so the first letter heading that
		// gets any city lands at index 12.
		addresses.clear();
		addresses.add(new HotAddress(HOT, HOT));
		for (String name : HOT_CITIES.split(",")) {
			addresses.add(new HotAddress(name, HOT));
		}
		Constants.CACHES.SELECTORS.put(HOT, 0);
		addCities(addresses, null);
		if (callback != null) {
			callback.onCallback(addresses);
		}
	}

	/**
	 * 按名称或拼音首字母搜索城市，空关键字时为全部城市
	 */
	public static void searchAddress(Context context, String selector, Callback callback) {
		if (selector == null || selector.trim().isEmpty()) {
			loadAddress(context, callback);
			return;
		}
		List<HotAddress> addresses = new ArrayList<HotAddress>();
		// Upper-cased so that a typed "bj" matches the initials "BJ"; Chinese text is unchanged by
		// it.
		addCities(addresses, selector.trim().toUpperCase());
		if (callback != null) {
			callback.onCallback(addresses);
		}
	}

	/**
	 * 按索引顺序添加各字母标题及其城市，标题位置记入SELECTORS
	 */
	private static void addCities(List<HotAddress> addresses, String selector) {
		// Cities are scanned once per index letter, so they come out grouped in A–Z order and,
		// within a letter, in the order of CITIES. No city's initials start with "#", so "#" gets
		// no heading here.
		String[] cities = CITIES.split(",");
		for (String index : INDEXS) {
			boolean hasHead = false;
			for (String name : cities) {
				String pinYin = StringHelper.getPinYinHeadChar(name);
				if (!pinYin.startsWith(index)) {
					continue;
				}
				// With a selector, a city stays if its name contains the selector or its initials
				// start with it. SELECTORS then holds positions in the search list, and letters
				// with no match keep whatever position was stored before.
				if (selector != null && !name.contains(selector) && !pinYin.startsWith(selector)) {
					continue;
				}
				if (!hasHead) {
					Constants.CACHES.SELECTORS.put(index, addresses.size());
					addresses.add(new HotAddress(index, index));
					hasHead = true;
				}
				addresses.add(new HotAddress(name, pinYin));
			}
		}
	}
}
