package jp.eldeza.apli.crawlingbrowser;

// 項目（ページ名とURL）
public class Koumoku {
    // The first CSV field. It stays 0 unless a CSV file gave another value.
    private int check = 0;
    private String koumokuMei = null;
    private String koumokuNaiyou = null;

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    // ページ名
    public String getKoumokuMei() {
        return koumokuMei;
    }

    public void setKoumokuMei(String koumokuMei) {
        this.koumokuMei = koumokuMei;
    }

    // URL
    public String getKoumokuNaiyou() {
        return koumokuNaiyou;
    }

    public void setKoumokuNaiyou(String koumokuNaiyou) {
        this.koumokuNaiyou = koumokuNaiyou;
    }
}
