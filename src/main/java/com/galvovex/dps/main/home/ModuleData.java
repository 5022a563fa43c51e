/*
 * Groups one home-page module with its submodules and, for each submodule id, the books shown
 * under it. All three are set separately and may be null until filled.
 */
package com.galvovex.dps.main.home;

import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页一个模块的数据：模块、它的子模块，以及每个子模块（按子模块 id）的书。
 */
public class ModuleData {

	private Module module;
	private ArrayList<SubModule> subModules;
	/**
	 * Keys are submodule ids as strings; a submodule with no entry returns null from get, not an
	 * empty list.
	 */
	private HashMap<String, ArrayList<SaleBook>> saleBookMap;

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

	public ArrayList<SubModule> getSubModules() {
		return subModules;
	}

	public void setSubModules(ArrayList<SubModule> subModules) {
		this.subModules = subModules;
	}

	public HashMap<String, ArrayList<SaleBook>> getSaleBookMap() {
		return saleBookMap;
	}

	public void setSaleBookMap(HashMap<String, ArrayList<SaleBook>> saleBookMap) {
		this.saleBookMap = saleBookMap;
	}
}
