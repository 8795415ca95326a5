package com.brasanix.ad.android.model;

import java.util.List;

/**
 * One ad of a position as the ad server sends it (dt display type, gt click action, pu picture,
 * tx text, tracks as resUrlList); rs, ak and uid are put on the first ad of a list.
 */
public class AdModel extends BaseModel {

	/**
	 * A fixed id keeps serialised instances readable after the class changes.
	 */
	private static final long serialVersionUID = 4712830913455201101L;

	private int id;
	private int dt;
	private int at;
	private int gt;
	private String pu;
	private String tx;
	private String url;
	private String tel;
	private String du;
	private int po;
	/**
	 * Each entry is a tracking URL: type 1 is requested on display, type 2 on click.
	 */
	private List<ResUrlModel> resUrlList;
	/**
	 * rs, ak and uid are filled only on the first ad of a list. On the other ads they keep their
	 * defaults (0, null, 0).
	 */
	private int rs;
	private String ak;
	private long uid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDt() {
		return dt;
	}

	public void setDt(int dt) {
		this.dt = dt;
	}

	public void setAt(int at) {
		this.at = at;
	}

	public int getGt() {
		return gt;
	}

	public void setGt(int gt) {
		this.gt = gt;
	}

	public String getPu() {
		return pu;
	}

	public void setPu(String pu) {
		this.pu = pu;
	}

	public String getTx() {
		return tx;
	}

	public void setTx(String tx) {
		this.tx = tx;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDu() {
		return du;
	}

	public void setDu(String du) {
		this.du = du;
	}

	public int getPo() {
		return po;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public List<ResUrlModel> getResUrlList() {
		return resUrlList;
	}

	public void setResUrlList(List<ResUrlModel> resUrlList) {
		this.resUrlList = resUrlList;
	}

	public int getRs() {
		return rs;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
