/*
 * A mutable, serializable record that a decoder fills from one DataMatrix string. It also has
 * province, town and post-office fields that the decoders leave unset. Reference fields start as
 * null, and cost and workstation start at -1. What a field ends up holding depends on which
 * decoder ran, as noted on the getters below.
 */
package net.dalrerel.tplabelscanner.data.entity;

import java.io.Serializable;
import java.util.Date;

public class TPLabel implements Serializable {

    private static final long serialVersionUID = 8685733371191817437L;

    public static final String RELEASE_EL00 = "EL00";

    public static final String RELEASE_EL01 = "01";

    public static final String RELEASE_EL02 = "EL02";

    /**
     * The factory compares substring 28–32 against RELEASE_EL02 and this value, and the EL02
     * decoder stores that slice as the release.
     */
    public static final String RELEASE_EL04 = "EL04";

    /**
     * The Pitney layouts carry no release field, so their decoders store one of these two fixed
     * labels instead.
     */
    public static final String RELEASE_PITNEY_F = "Affrancaposta";

    public static final String RELEASE_PITNEY_U = "Front Office UP";

    /**
     * Forced as both nations by the EL01 and Pitney decoders; EL02 reads real codes from the
     * label.
     */
    public static final String NATION_IT = "IT";

    public static final String PRODUCER_OLIVETTI = "Olivetti";

    public static final String PRODUCER_PITNEY = "Pitney Bowes";

    // valore DataMatrix dell'impronta
    String dmvalue;

    // azienda produttrice
    String produttore;

    // identificativo di release del modello dell'azienda costruttrice
    String release = null;

    // numero di tracciamento
    String tracking = null;

    // provincia CAP mittente
    String provinciaMittente = null;

    // Comune mittente
    String paeseMittente = null;

    // Nazione mittente
    String nazioneMittente = null;

    // provincia CAP destinatario
    String provinciaDestinatario = null;

    // Comune destinatario
    String paeseDestinatario = null;

    // Nazione destinatario
    String nazioneDestinatario = null;


    // data
    Date date = null;

    // prodotto
    Product product = null;

    // costo
    float cost = -1;

    // frazionario
    String frazionario = null;

    // cap mittente
    String capMittente = null;

    // cap destinatario
    String capDestinatario = null;

    // postazione di lavoro
    int postazionelavoro = -1;

    // ufficio postale
    PostOffice postOffice = null;


    public String getDmvalue() {
        return dmvalue;
    }

    public String getRelease() {
        return release;
    }

    public String getTracking() {
        // Null only if no decoder ran; after decoding it is trimmed and may be empty.
        return tracking;
    }

    public String getProvinciaMittente() {
        // No decoder fills the province or town fields; they stay null until their setters are
        // called.
        return provinciaMittente;
    }

    public void setProvinciaMittente(String provinciaMittente) {
        this.provinciaMittente = provinciaMittente;
    }

    public String getPaeseMittente() {
        return paeseMittente;
    }

    public void setPaeseMittente(String paeseMittente) {
        this.paeseMittente = paeseMittente;
    }

    public String getNazioneMittente() {
        return nazioneMittente;
    }

    public String getProvinciaDestinatario() {
        return provinciaDestinatario;
    }

    public void setProvinciaDestinatario(String provinciaDestinatario) {
        this.provinciaDestinatario = provinciaDestinatario;
    }

    public String getPaeseDestinatario() {
        return paeseDestinatario;
    }

    public void setPaeseDestinatario(String paeseDestinatario) {
        this.paeseDestinatario = paeseDestinatario;
    }

    public String getNazioneDestinatario() {
        return nazioneDestinatario;
    }

    public Date getDate() {
        // Never null after a successful decode, since each decoder either sets a parsed date or
        // throws.
        return date;
    }

    public Product getProduct() {
        return product;
    }

    public float getCost() {
        // -1 means no decoder ran. EL01 always stores 0, and the other decoders store the parsed
        // amount in units, for example 2.95.
        return cost;
    }

    public String getFrazionario() {
        // Null for FP labels, which carry no frazionario.
        return frazionario;
    }

    public String getCapMittente() {
        // Null for FP labels whose sender CAP is 00000; every other decoder stores its slice as
        // read.
        return capMittente;
    }

    public String getCapDestinatario() {
        // Null when the recipient CAP was blank (EL01) or all zeros (EL02, UP), and always null
        // for FP labels.
        return capDestinatario;
    }

    public int getPostazionelavoro() {
        // Stays -1 for FP labels; the other decoders parse it from the label.
        return postazionelavoro;
    }

    public void setDmvalue(String dmvalue) {
        this.dmvalue = dmvalue;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setNazioneMittente(String nazioneMittente) {
        this.nazioneMittente = nazioneMittente;
    }

    public void setNazioneDestinatario(String nazioneDestinatario) {
        this.nazioneDestinatario = nazioneDestinatario;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void setFrazionario(String frazionario) {
        this.frazionario = frazionario;
    }

    public void setCapMittente(String capMittente) {
        this.capMittente = capMittente;
    }

    public void setCapDestinatario(String capDestinatario) {
        this.capDestinatario = capDestinatario;
    }

    public void setPostazionelavoro(int postazionelavoro) {
        this.postazionelavoro = postazionelavoro;
    }

    public String getProduttore() {
        return produttore;
    }

    public void setProduttore(String produttore) {
        this.produttore = produttore;
    }

    public PostOffice getPostOffice() {
        // Null until setPostOffice is called; no decoder sets it.
        return postOffice;
    }

    public void setPostOffice(PostOffice postOffice) {
        this.postOffice = postOffice;
    }
}
