// Stand-in for the dispatch server's reference data (cities, companies, car types, the 专车 tariff).
package server;

/**
 * Seed data of the stand-in dispatch server. City ids are the administrative division codes
 * (the app's raw/city uses the same ids); the home city comes first.
 */
final class Seed {
	/** id, name. */
	static final Object[][] CITIES = {
		{ 140500, "晋城" }, { 140100, "太原" }, { 140200, "大同" }, { 140300, "阳泉" }, { 140400, "长治" },
		{ 140600, "朔州" }, { 140700, "晋中" }, { 140800, "运城" }, { 140900, "忻州" }, { 141000, "临汾" },
		{ 141100, "吕梁" }, { 650100, "乌鲁木齐" }, { 110100, "北京" }, { 130100, "石家庄" }, { 410100, "郑州" },
		{ 610100, "西安" },
	};

	/** company id, city id, name. */
	static final Object[][] COMPANIES = {
		{ "1001", 140500, "晋城市通达出租汽车公司" }, { "1002", 140500, "晋城市安顺客运有限公司" },
		{ "1003", 140500, "晋城市畅行专车服务公司" }, { "2001", 140100, "太原市迅捷出租汽车公司" },
		{ "2002", 140100, "太原市和顺客运有限公司" }, { "3001", 140400, "长治市平安出租汽车公司" },
		{ "4001", 650100, "乌鲁木齐市天山出租汽车公司" },
	};

	/** car type id, car level (cjb: 2 舒适车, 3 商务车, 4 豪华车), name. */
	static final Object[][] CAR_TYPES = {
		{ "21", 2, "大众朗逸" }, { "22", 2, "丰田卡罗拉" }, { "23", 2, "日产轩逸" },
		{ "31", 3, "别克GL8" }, { "32", 3, "本田奥德赛" },
		{ "41", 4, "奥迪A6L" }, { "42", 4, "奔驰E级" },
	};

	/**
	 * 专车 tariff by car level (index cjb - 2), fen: start price (covers START_KM), per km, per
	 * minute in slow traffic, per km beyond LONG_KM (long distance), night surcharge percent.
	 */
	static final int[][] TARIFF = { { 1000, 200, 40, 100, 20 }, { 1500, 280, 50, 140, 20 }, { 2500, 400, 80, 200, 20 } };
	static final double START_KM = 3;
	static final double LONG_KM = 15;
	/** The share of an order's minutes counted as slow traffic. */
	static final double SLOW_SHARE = 0.2;
}
