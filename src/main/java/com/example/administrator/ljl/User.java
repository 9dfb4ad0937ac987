/*
 * Stores values set by callers and hands them back unchanged. Each property is a field paired with
 * a getter that returns it and a setter that overwrites it, with no checks, conversions or links
 * between fields. Every field is a String that starts as null, except SignalLevel, an int that
 * starts at -1. Because the class is Serializable, a populated instance can be written out and
 * restored as a whole, carrying every field with it. No call order is required, and a getter for a
 * property never set returns its default.
 */
package com.example.administrator.ljl;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping any field changes it, and instances serialized before such a change can no longer be
 * read back.
 */
public class User implements Serializable
{
    /**
     * The fields above SignalLevel have no access modifier, so any class in this package can read
     * or write them directly without going through the setters. The fields from SignalLevel down
     * are private and reachable only through their accessors.
     */
    String UserId;
    String UserName;
    /**
     * UserNickName is independent of the private Nickname field further down; the class never
     * copies one into the other.
     */
    String UserNickName;

    /**
     * UserMobile and MobilePhone are likewise separate fields with separate accessors.
     */
    String UserMobile;
    String EmpowerDirection;

    public String getEmpowerDirection() {
        return EmpowerDirection;
    }

    /**
     * The parameter name differs from the field in case, so the bare assignment targets the field
     * without needing this. The value, including null or an empty string, is stored as given.
     */
    public void setEmpowerDirection(String empowerDirection) {
        EmpowerDirection = empowerDirection;
    }

    /**
     * getUserId and getUserID differ only in the case of the last letter but read separate fields,
     * UserId and UserID. Setting one leaves the other unchanged, so callers must use the same pair
     * consistently.
     */
    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserMobile() {
        return UserMobile;
    }

    public void setUserMobile(String userMobile) {
        UserMobile = userMobile;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserNickName() {
        return UserNickName;
    }

    public void setUserNickName(String userNickName) {
        UserNickName = userNickName;
    }


    /**
     * The only primitive field. Its initializer runs on construction, so a fresh instance reports
     * -1 until setSignalLevel is called. Since the other fields are Strings, -1 is the only
     * non-null default in the class.
     */
    private int SignalLevel=-1;

    public int getSignalLevel() {
        return SignalLevel;
    }

    /**
     * Any int is accepted with no clamping. setSignalLevel(3) makes getSignalLevel return 3, and
     * setSignalLevel(-1) restores the unset reading, so callers cannot tell an explicit -1 from a
     * value never set.
     */
    public void setSignalLevel(int signalLevel) {
        SignalLevel = signalLevel;
    }

    /**
     * From here on each private field has a getter and setter pair named after it. Renaming an
     * accessor changes the public API, and renaming a field changes the serialized form.
     */
    private String SID;
    private String UserID;
    private String CarAnufacturerID;
    private String CarAnufacturer;

    private String FeedbackContent;
    private String FeedbackTitle;
    private String FeedbackUserEmail;
    private String FeedbackUserId;
    private String FeedbackUserQQ;
    private String FeedbackUserTel;

    /**
     * These three are ordinary String fields like the rest, so their values are included whenever
     * the object is serialized and stay in memory until overwritten.
     */
    private String EncryptionKey;
    private String NewPassWord;
    private String OldPassWord;

    private String Address;
    private String City;
    private String CityID;
    private String Nickname;
    private String MobilePhone;
    private String Province;
    private String ProvinceID;

    private String CarID;
    private String CarNumber;
    private String CarBrand;
    private String CarBrandID;
    private String CarType;
    private String CarTypeID;
    private String CarStyle;
    private String CarStyleID;
    private String CarEnginenumber;
    private String CarVIN;
    /**
     * Date and time values throughout the class are kept as text. Nothing here parses, validates
     * or compares them, so their format is whatever the caller supplied.
     */
    private String CarBuyDate;
    private String CarCheckDate;
    private String CarInsuranceCompany;
    private String CarInsuranceDate;
    private String CarState;

    private String TerminalID;
    private String CommandName;
    private String CommandValue;
    /**
     * ID, Name, ParentID, State and TypeID are generic fields separate from every identifier and
     * name above. ParentID is just a string and does not refer to another instance.
     */
    private String ID;
    private String Name;
    private String ParentID;
    private String State;
    private String TypeID;
    private String TerminalSN;

    private String MsgContents;
    private String MsgInTime;
    /**
     * MsgIsRead, like IsValid below, holds text rather than a boolean, so readers must compare its
     * content themselves; null means it was never set.
     */
    private String MsgIsRead;
    private String MsgTitle;
    private String MsgReadTime;
    /**
     * MessageRID and RID below are distinct fields; setting one never updates the other.
     */
    private String MessageRID;

    private String AutoOffTime;
    private String RID;
    private String StartTime;
    private String InTime;
    private String ActualStartTime;

    private String SwitchName;
    private String SwitchValue;
    private String BeginTime;
    private String Diagnosis;
    private String DoorLock;
    private String EmpowerId;
    private String EndTime;
    private String Engine;
    private String FindCar;
    private String IsValid;
    private String Skylight;
    private String Track;
    private String Trunk;
    private String Window;

    private String FaultCode;
    private String FaultDefine;
    private String FaultCar;
    private String FaultRange;
    private String FaultKnow;

    private String FDQState;

    public String getSID()
    {
        return SID;
    }

    /**
     * The parameter has the same name as the field, so this. is what directs the assignment to the
     * field. Without it the parameter would be assigned to itself and the field would stay null.
     * The remaining setters rely on the same pattern.
     */
    public void setSID(String SID)
    {
        this.SID = SID;
    }

    /**
     * Returns the private UserID field, not the package-private UserId read by getUserId.
     */
    public String getUserID()
    {
        return UserID;
    }

    public void setUserID(String UserID)
    {
        this.UserID = UserID;
    }

    public String getCarAnufacturerID() {
        return CarAnufacturerID;
    }

    public void setCarAnufacturerID(String CarAnufacturerID) {
        this.CarAnufacturerID = CarAnufacturerID;
    }


    public String getCarAnufacturer() {
        return CarAnufacturer;
    }

    public void setCarAnufacturer(String CarAnufacturer) {
        this.CarAnufacturer = CarAnufacturer;
    }

    public String getFeedbackContent() {
        return FeedbackContent;
    }

    public void setFeedbackContent(String FeedbackContent) {
        this.FeedbackContent = FeedbackContent;
    }

    public String getFeedbackTitle() {
        return FeedbackTitle;
    }

    public void setFeedbackTitle(String FeedbackTitle) {
        this.FeedbackTitle = FeedbackTitle;
    }

    public String getFeedbackUserEmail() {
        return FeedbackUserEmail;
    }

    public void setFeedbackUserEmail(String FeedbackUserEmail) {
        this.FeedbackUserEmail = FeedbackUserEmail;
    }

    public String getFeedbackUserId() {
        return FeedbackUserId;
    }

    public void setFeedbackUserId(String FeedbackUserId) {
        this.FeedbackUserId = FeedbackUserId;
    }

    public String getFeedbackUserQQ() {
        return FeedbackUserQQ;
    }

    public void setFeedbackUserQQ(String FeedbackUserQQ) {
        this.FeedbackUserQQ = FeedbackUserQQ;
    }

    public String getFeedbackUserTel() {
        return FeedbackUserTel;
    }

    public void setFeedbackUserTel(String FeedbackUserTel) {
        this.FeedbackUserTel = FeedbackUserTel;
    }

    public String getEncryptionKey() {
        return EncryptionKey;
    }

    public void setEncryptionKey(String EncryptionKey) {
        this.EncryptionKey = EncryptionKey;
    }

    /**
     * Returns the stored text exactly as set; no hashing or masking is applied here.
     */
    public String getNewPassWord() {
        return NewPassWord;
    }

    public void setNewPassWord(String NewPassWord) {
        this.NewPassWord = NewPassWord;
    }

    public String getOldPassWord() {
        return OldPassWord;
    }

    public void setOldPassWord(String OldPassWord) {
        this.OldPassWord = OldPassWord;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    /**
     * Reads the private Nickname field only; getUserNickName reads a different one.
     */
    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    /**
     * Reads MobilePhone, not UserMobile.
     */
    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String MobilePhone) {
        this.MobilePhone = MobilePhone;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(String ProvinceID) {
        this.ProvinceID = ProvinceID;
    }

    public String getCarID() {
        return CarID;
    }

    public void setCarID(String CarID) {
        this.CarID = CarID;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String CarNumber) {
        this.CarNumber = CarNumber;
    }

    public String getCarBrand() {
        return CarBrand;
    }

    public void setCarBrand(String CarBrand) {
        this.CarBrand = CarBrand;
    }

    public String getCarBrandID() {
        return CarBrandID;
    }

    public void setCarBrandID(String CarBrandID) {
        this.CarBrandID = CarBrandID;
    }

    public String getCarType() {
        return CarType;
    }

    public void setCarType(String CarType) {
        this.CarType = CarType;
    }

    public String getCarTypeID() {
        return CarTypeID;
    }

    public void setCarTypeID(String CarTypeID) {
        this.CarTypeID = CarTypeID;
    }

    public String getCarStyle() {
        return CarStyle;
    }

    public void setCarStyle(String CarStyle) {
        this.CarStyle = CarStyle;
    }

    public String getCarStyleID() {
        return CarStyleID;
    }

    public void setCarStyleID(String CarStyleID) {
        this.CarStyleID = CarStyleID;
    }

    public String getCarEnginenumber() {
        return CarEnginenumber;
    }

    public void setCarEnginenumber(String CarEnginenumber) {
        this.CarEnginenumber = CarEnginenumber;
    }

    public String getCarVIN() {
        return CarVIN;
    }

    public void setCarVIN(String CarVIN) {
        this.CarVIN = CarVIN;
    }

    public String getCarBuyDate() {
        return CarBuyDate;
    }

    public void setCarBuyDate(String CarBuyDate) {
        this.CarBuyDate = CarBuyDate;
    }

    public String getCarCheckDate() {
        return CarCheckDate;
    }

    public void setCarCheckDate(String CarCheckDate) {
        this.CarCheckDate = CarCheckDate;
    }

    public String getCarInsuranceCompany() {
        return CarInsuranceCompany;
    }

    public void setCarInsuranceCompany(String CarInsuranceCompany) {
        this.CarInsuranceCompany = CarInsuranceCompany;
    }

    public String getCarInsuranceDate() {
        return CarInsuranceDate;
    }

    public void setCarInsuranceDate(String CarInsuranceDate) {
        this.CarInsuranceDate = CarInsuranceDate;
    }


    public String getCarState() {
        return CarState;
    }

    public void setCarState(String CarState) {
        this.CarState = CarState;
    }

    public String getTerminalID() {
        return TerminalID;
    }

    public void setTerminalID(String TerminalID) {
        this.TerminalID = TerminalID;
    }

    public String getCommandName() {
        return CommandName;
    }

    public void setCommandName(String CommandName) {
        this.CommandName = CommandName;
    }

    public String getCommandValue() {
        return CommandValue;
    }

    public void setCommandValue(String CommandValue) {
        this.CommandValue = CommandValue;
    }

    /**
     * Returns the generic ID field, which is unrelated to SID, CarID, TerminalID and the user
     * identifier fields.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String ParentID) {
        this.ParentID = ParentID;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String TypeID) {
        this.TypeID = TypeID;
    }


    public String getTerminalSN() {
        return TerminalSN;
    }

    public void setTerminalSN(String TerminalSN) {
        this.TerminalSN = TerminalSN;
    }



    public String getMsgContents() {
        return MsgContents;
    }

    public void setMsgContents(String MsgContents) {
        this.MsgContents = MsgContents;
    }

    public String getMsgInTime() {
        return MsgInTime;
    }

    public void setMsgInTime(String MsgInTime) {
        this.MsgInTime = MsgInTime;
    }

    /**
     * Returns the read flag as text, so a caller testing it must handle null when the flag was
     * never set.
     */
    public String getMsgIsRead() {
        return MsgIsRead;
    }

    public void setMsgIsRead(String MsgIsRead) {
        this.MsgIsRead = MsgIsRead;
    }

    public String getMsgTitle() {
        return MsgTitle;
    }

    public void setMsgTitle(String MsgTitle) {
        this.MsgTitle = MsgTitle;
    }

    public String getMsgReadTime() {
        return MsgReadTime;
    }

    public void setMsgReadTime(String MsgReadTime) {
        this.MsgReadTime = MsgReadTime;
    }

    public String getMessageRID() {
        return MessageRID;
    }

    public void setMessageRID(String MessageRID) {
        this.MessageRID = MessageRID;
    }

    public String getAutoOffTime()
    {
        return AutoOffTime;
    }

    public void setAutoOffTime(String AutoOffTime)
    {
        this.AutoOffTime = AutoOffTime;
    }

    /**
     * Returns RID, independent of MessageRID.
     */
    public String getRID()
    {
        return RID;
    }

    public void setRID(String RID)
    {
        this.RID = RID;
    }

    public String getStartTime()
    {
        return StartTime;
    }

    public void setStartTime(String StartTime)
    {
        this.StartTime = StartTime;
    }

    public String getInTime()
    {
        return InTime;
    }

    public void setInTime(String InTime) {
        this.InTime = InTime;
    }

    public String getActualStartTime() {
        return ActualStartTime;
    }

    public void setActualStartTime(String ActualStartTime) {
        this.ActualStartTime = ActualStartTime;
    }

    public String getSwitchName() {
        return SwitchName;
    }

    public void setSwitchName(String SwitchName) {
        this.SwitchName = SwitchName;
    }

    public String getSwitchValue() {
        return SwitchValue;
    }

    public void setSwitchValue(String SwitchValue) {
        this.SwitchValue = SwitchValue;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String BeginTime) {
        this.BeginTime = BeginTime;
    }

    public String getDiagnosis() {
        return Diagnosis;
    }

    public void setDiagnosis(String Diagnosis) {
        this.Diagnosis = Diagnosis;
    }

    public String getDoorLock() {
        return DoorLock;
    }

    public void setDoorLock(String DoorLock) {
        this.DoorLock = DoorLock;
    }

    public String getEmpowerId() {
        return EmpowerId;
    }

    public void setEmpowerId(String EmpowerId) {
        this.EmpowerId = EmpowerId;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public String getEngine() {
        return Engine;
    }

    public void setEngine(String Engine) {
        this.Engine = Engine;
    }

    public String getFindCar() {
        return FindCar;
    }

    public void setFindCar(String FindCar) {
        this.FindCar = FindCar;
    }

    /**
     * IsValid is text, so validity checks depend on how callers encode it; null means unset.
     */
    public String getIsValid() {
        return IsValid;
    }

    public void setIsValid(String IsValid) {
        this.IsValid = IsValid;
    }

    public String getSkylight() {
        return Skylight;
    }

    public void setSkylight(String Skylight) {
        this.Skylight = Skylight;
    }

    public String getTrack() {
        return Track;
    }

    public void setTrack(String Track) {
        this.Track = Track;
    }

    public String getTrunk() {
        return Trunk;
    }

    public void setTrunk(String Trunk) {
        this.Trunk = Trunk;
    }

    public String getWindow() {
        return Window;
    }

    public void setWindow(String Window) {
        this.Window = Window;
    }

    /**
     * The fault fields are plain strings set one by one. No accessor fills or clears them
     * together, so a partially populated fault record is possible.
     */
    public String getFaultCode()
    {
        return FaultCode;
    }

    public void setFaultCode(String FaultCode)
    {
        this.FaultCode = FaultCode;
    }

    public String getFaultDefine()
    {
        return FaultDefine;
    }

    public void setFaultDefine(String FaultDefine)
    {
        this.FaultDefine = FaultDefine;
    }

    public String getFaultCar()
    {
        return FaultCar;
    }

    public void setFaultCar(String FaultCar)
    {
        this.FaultCar = FaultCar;
    }

    public String getFaultRange()
    {
        return FaultRange;
    }

    public void setFaultRange(String FaultRange)
    {
        this.FaultRange = FaultRange;
    }

    public String getFaultKnow()
    {
        return FaultKnow;
    }

    public void setFaultKnow(String FaultKnow)
    {
        this.FaultKnow = FaultKnow;
    }

    public String getFDQState()
    {
        return FDQState;
    }

    /**
     * Like every setter here, this overwrites the previous value with no notification, so any code
     * holding the same instance sees the change on its next read.
     */
    public void setFDQState(String FDQState)
    {
        this.FDQState = FDQState;
    }

}
