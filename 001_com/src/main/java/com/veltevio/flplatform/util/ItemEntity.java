/*
 * Builds a purchasable item record from a numeric string ID. The constructor stores the ID, then
 * init looks the number up in a fixed table and fills in the name, charge amount (rmb),
 * description and virtual-currency count, all kept as strings.
 */
package com.veltevio.flplatform.util;

public class ItemEntity {
	/**
	 * 礼包ID
	 */
	private String itemID;
	/**
	 * 礼包名字
	 */
	private String name;
	/**
	 * 需要充值的金额
	 */
	private String rmb;
	/**
	 * 礼包描述
	 */
	private String desc;
	/**
	 * 得到的虚拟币数
	 */
	private String virtualNum;
	/**
	 * Never filled by the constructor or init; it holds a value only after setNum is called.
	 */
	private String num;
	
	public ItemEntity(String itemID) {
		super();
		this.itemID = itemID;
		init();
	}
	private void init(){
		// A null or non-numeric ID makes parseInt throw NumberFormatException, so construction
		// fails instead of producing an empty item.
		int itemIDint = Integer.parseInt(itemID);
		// IDs outside 1–16 match no case, so name, rmb, desc and virtualNum all stay null; for
		// example, ID "5" gives rmb "10" and virtualNum "30000", while ID "17" gives nulls.
		switch(itemIDint){
        case 1:
			setName("公测礼包");
			setRmb("0");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 2:
			setName("开启高级功能");;
			setRmb("20");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 3:
        	setName("红魔号");;
			setRmb("4");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 4:
        	setName("一键满级");;
			setRmb("4");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 5:
        	setName("3万金币");;
			setRmb("10");
			setDesc("");
			setVirtualNum("30000");
        	break;
        case 6:
        	setName("6万金币");;
			setRmb("16");
			setDesc("");
			setVirtualNum("60000");
        	break;
        case 7:
        	setName("11万金币");;
			setRmb("30");
			setDesc("");
			setVirtualNum("110000");
        	break;
        case 8:
        	setName("优惠礼包");;
			setRmb("6");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 9:
        	setName("特惠礼包");;
			setRmb("10");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 10:
        	setName("超值礼包");;
			setRmb("20");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 11:
        	setName("必杀*5");;
			setRmb("4");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 12:
        	setName("机体生命*5");;
			setRmb("4");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 13:
        	setName("武装解禁(小)*3");;
			setRmb("2");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 14:
        	setName("武装解禁(大)*2");;
			setRmb("2");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 15:
        	setName("快速复活");;
			setRmb("2");
			setDesc("");
			setVirtualNum("0");
        	break;
        case 16:
        	setName("在线礼包");;
			setRmb("0");
			setDesc("");
			setVirtualNum("0");
        	break;
		}
	}
	
	
	public String getItemID() {
		return itemID;
	}



	/**
	 * Only replaces the stored ID; init is not run again, so name, price and count keep the values
	 * for the ID given to the constructor.
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}



	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRmb() {
		return rmb;
	}
	public void setRmb(String rmb) {
		this.rmb = rmb;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getVirtualNum() {
		return virtualNum;
	}
	public void setVirtualNum(String virtualNum) {
		this.virtualNum = virtualNum;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
	
	
}
