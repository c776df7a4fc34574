package kr.alvalix.touch.omn.model;

import java.io.Serializable;

/**
 * Each flag switches one notification category on or off. All start false until set. Every field
 * is a primitive boolean, so the whole object serializes as is.
 */
public class PushSetting implements Serializable {

    private boolean jim; //JIM，토픽，CSE 기자공개를 제외한 전체 뉴스
    private boolean etiq; //JIM, 토픽, CSE 기자공개 뉴스
    private boolean ingul; //JIM, 토픽, CSE 기자공개 뉴스 이슈 관련
    private boolean main; //메인 뉴스 중 긴급 뉴스
    private boolean opinion; //뉴스 OPINION
    private boolean goodfee; //알려드립니다.
    private boolean selnewat; //주요뉴스 출고 시
    private boolean inews; //i_news
    private boolean onair; //ON AIR 실시간 방송

    /**
     * These two are stored and read exactly like the category flags above.
     */
    private boolean selsrsat; // 전체 JIM 뉴스 알림 (속보 제외)
    private boolean selgrpat; // 지정 그룹 종목 알림 이용

    public boolean isJim() {
        return jim;
    }

    public void setJim(boolean jim) {
        this.jim = jim;
    }

    public boolean isEtiq() {
        return etiq;
    }

    public void setEtiq(boolean etiq) {
        this.etiq = etiq;
    }

    public boolean isIngul() {
        return ingul;
    }

    public void setIngul(boolean ingul) {
        this.ingul = ingul;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isOpinion() {
        return opinion;
    }

    public void setOpinion(boolean opinion) {
        this.opinion = opinion;
    }

    public boolean isGoodfee() {
        return goodfee;
    }

    public void setGoodfee(boolean goodfee) {
        this.goodfee = goodfee;
    }

    public boolean isSelnewat() {
        return selnewat;
    }

    public void setSelnewat(boolean selnewat) {
        this.selnewat = selnewat;
    }

    public boolean isInews() {
        return inews;
    }

    public void setInews(boolean inews) {
        this.inews = inews;
    }

    public boolean isOnair() {
        return onair;
    }

    public void setOnair(boolean onair) {
        this.onair = onair;
    }

    public boolean isSelsrsat() {
        return selsrsat;
    }

    public void setSelsrsat(boolean selsrsat) {
        this.selsrsat = selsrsat;
    }

    public boolean isSelgrpat() {
        return selgrpat;
    }

    public void setSelgrpat(boolean selgrpat) {
        this.selgrpat = selgrpat;
    }

}
