/*
 * A province record that holds its list of cities, with a deep copy that gives callers a province
 * and cities they can change without touching the shared data AreaManager loaded.
 */
package net.zenvotro.winbase.areas;

import java.util.ArrayList;
import java.util.List;

public class AreaProvince extends AreaBase implements Cloneable{
	private static final long serialVersionUID = 1L;
	
	private List<AreaCity> cities = new ArrayList<AreaCity>();
	
	public AreaProvince() {};
	
	public AreaProvince(String code,String name,String pinyin) {
		this.code = code;
		this.name = name;
		this.pinyin = pinyin;
	}
	
	public AreaProvince(String code,String name) {
		this(code, name, null);
	}

	public List<AreaCity> getCities() {
		return cities;
	}

	public void setCities(List<AreaCity> cities) {
		this.cities = cities;
	}
	
	public void addCity(AreaCity city){
		this.cities.add(city);
	}
	
	public int getCityCount() {
		return (cities == null ? 0 : cities.size());
	}
	
	/**
	 * True only for the four municipalities Beijing, Shanghai, Tianjin and Chongqing, matched with
	 * or without the trailing city character.
	 */
	public boolean isMunicipalities() {
		boolean is = false;
		if("北京市".equals(name) || "北京".equals(name) ||
		   "上海市".equals(name) || "上海".equals(name) ||
		   "天津市".equals(name) || "天津".equals(name) ||
		   "重庆市".equals(name) || "重庆".equals(name)) {
			is = true;
		}
		return is;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * 拷贝省份数据对象,包含深拷贝：即把数据下面的关联数据的数据对象也拷贝
	 */
	public AreaProvince deepClone() {
		AreaProvince province = null;
		try {
			province = (AreaProvince)this.clone();
			// The shallow clone shares the cities list, so a new list replaces it before each city
			// is deep-cloned into it.
			province.setCities(new ArrayList<AreaCity>());
		} catch (CloneNotSupportedException e) {
			province = new AreaProvince(this.code, this.name, this.pinyin);
		}
		
		for(AreaCity city : cities) {
			province.addCity(city.deepClone());
		}
		
		return province;
	
	}

}
