/*
 * Holds a profile that Gson fills from upper-case underscore keys such as _ID and _CITY_ID, plus a
 * few lower-case keys. It implements Serializable, so the whole object can go through Java
 * serialization. It has no logic beyond getters and setters, and the field initializers supply the
 * values whenever a key is absent.
 */
package cn.com.bravono.taxi.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxiBean implements Serializable {

	/**
	 * id starts at 0L rather than null, so an absent _ID reads as 0.
	 */
	@SerializedName("_ID")
	private Long id = 0L;

	/**
	 * cityId is kept as a String, so any caller that needs a number must parse it and handle a
	 * missing or non-numeric value.
	 */
	@SerializedName("_CITY_ID")
	private String cityId;

	@SerializedName("_TAXI_COMPANYID")
	private String companyId;

	@SerializedName("_CITY_NAME")
	private String cityName;

	@SerializedName("_PHONE")
	private String phone;

	@SerializedName("_DRIVER_NAME")
	private String driverName;

	@SerializedName("_CAR_COLOR")
	private String carColor;

	@SerializedName("_TAXI_NUMBER")
	private String taxiNumber;

	@SerializedName("_TAXI_COMPANY")
	private String taxiCompany;

	@SerializedName("_DRIVING_PERMIT")
	private String drivingPermit;

	@SerializedName("_AVATAR_IMAGE")
	private String avatarUrl = null;

	/**
	 * type is a boxed Integer that starts at 255, while driverType below is a primitive int that
	 * starts at 0; each keeps that value when its key is missing.
	 */
	@SerializedName("_TYPE")
	private Integer type = 255;

	/**
	 * cjb and cxmc use lower-case JSON keys equal to their field names, unlike the underscore keys
	 * above.
	 */
	@SerializedName("cjb")
	private String cjb;

	@SerializedName("cxmc")
	private String cxmc;

	private String sfzzp;

	private String xxzzp;

	private String jszzp;

	private String yyzzp;

	private String scsfzzp;

	@SerializedName("sjlx")
	private String sjlx;

	@SerializedName("_DRIVERTYPE")
	private int driverType;

	public String getSfzzp() {
		return sfzzp;
	}

	public void setSfzzp(String sfzzp) {
		this.sfzzp = sfzzp;
	}

	public String getXxzzp() {
		return xxzzp;
	}

	public void setXxzzp(String xxzzp) {
		this.xxzzp = xxzzp;
	}

	public String getJszzp() {
		return jszzp;
	}

	public void setJszzp(String jszzp) {
		this.jszzp = jszzp;
	}

	public String getYyzzp() {
		return yyzzp;
	}

	public void setYyzzp(String yyzzp) {
		this.yyzzp = yyzzp;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getScsfzzp() {
		return scsfzzp;
	}

	public void setScsfzzp(String scsfzzp) {
		this.scsfzzp = scsfzzp;
	}

	public String getSjlx() {
		return sjlx;
	}

	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}

	public int getDriverType() {
		return driverType;
	}

	public void setDriverType(int driverType) {
		this.driverType = driverType;
	}

	public String getCjb() {
		return cjb;
	}

	public void setCjb(String cjb) {
		this.cjb = cjb;
	}

	public String getCxmc() {
		return cxmc;
	}

	public void setCxmc(String cxmc) {
		this.cxmc = cxmc;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getTaxiNumber() {
		return taxiNumber;
	}

	public void setTaxiNumber(String taxiNumber) {
		this.taxiNumber = taxiNumber;
	}

	public String getTaxiCompany() {
		return taxiCompany;
	}

	public void setTaxiCompany(String taxiCompany) {
		this.taxiCompany = taxiCompany;
	}

	public String getDrivingPermit() {
		return drivingPermit;
	}

	public void setDrivingPermit(String drivingPermit) {
		this.drivingPermit = drivingPermit;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
