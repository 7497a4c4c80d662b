/*
 * Plain data holder for one menu entry: a title, a name, a target address and an integer type,
 * each read and written through its own getter and setter with no checks.
 */
package com.miremex.library.model;

/*
 * 菜单项 (side menus, coupon malls, push tags); MenuType is a StaticDataUtil.MenuType_* value
 */
public class MenuModel {

	private String MenuTitle;
	private String MenuName;
	private String MenuUrl;
	private int MenuType;

	public MenuModel() {
	}
	/**
	 * Arguments come title, url, name, type, which is not the field order; url and name are both
	 * strings, so swapping them still compiles.
	 */
	public MenuModel(String menuTitle, String menuUrl, String menuName, int menuType) {
		MenuTitle = menuTitle;
		MenuUrl = menuUrl;
		MenuName = menuName;
		MenuType = menuType;
	}
	public String getMenuTitle() {
		return MenuTitle;
	}
	public void setMenuTitle(String menuTitle) {
		MenuTitle = menuTitle;
	}
	public String getMenuName() {
		return MenuName;
	}
	public void setMenuName(String menuName) {
		MenuName = menuName;
	}
	public String getMenuUrl() {
		return MenuUrl;
	}
	public void setMenuUrl(String menuUrl) {
		MenuUrl = menuUrl;
	}
	public int getMenuType() {
		return MenuType;
	}
	public void setMenuType(int menuType) {
		MenuType = menuType;
	}
}
