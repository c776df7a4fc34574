/*
 * Plain holder for one notification's fields, all kept as strings with matching getters and
 * setters and no validation. The isNew flag is a string rather than a boolean, and its accessors
 * are named isNew and setNew.
 */
package kr.alvalix.touch.omn.model;

public class NotifyModel {
    private String code;        //공통								- 승인 코드
    private String push;        //공통								- Push Alert 메세지
    private String message;     //공통								- Push, Link로 구성
    private String isNew;        //공통								- 푸쉬 뉴스 유무
    /**
     * Stored as given, with no date format parsed or checked.
     */
    private String regDt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String isNew() {
        return isNew;
    }

    public void setNew(String isNew) {
        this.isNew = isNew;
    }

    public String getRegDt() {
        return regDt;
    }

    public void setRegDt(String regDt) {
        this.regDt = regDt;
    }
}
