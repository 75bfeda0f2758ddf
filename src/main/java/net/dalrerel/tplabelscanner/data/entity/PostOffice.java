/*
 * Holds one post-office record filled by Jackson, with @JsonProperty mapping JSON keys such as
 * descr_comune, cod_provincia and frazionario_ext onto shorter field names. Every getter except
 * getTipo returns a trimmed copy, so each of those getters throws NullPointerException if its
 * field was never set. Only prefisso has a non-null default.
 */
package net.dalrerel.tplabelscanner.data.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PostOffice implements Serializable {

    private static final long serialVersionUID = 3057954595340112907L;

    private String fax;

    private String indirizzo;

    private String tel;

    private String cap;

    @JsonProperty("descr_comune")
    private String comune;

    private String descrizione;

    @JsonProperty("x_gradi")
    private String lng;

    @JsonProperty("y_gradi")
    private String lat;

    @JsonProperty("cod_provincia")
    private String provincia;

    @JsonProperty("pref")
    private String prefisso = "";

    @JsonProperty("frazionario_ext")
    private String id;

    private String tipo;

    public String getComune() {
        return comune.trim();
    }

    public String getFax() {
        return fax.trim();
    }

    public String getIndirizzo() {
        return indirizzo.trim();
    }

    public String getTel() {
        return tel.trim();
    }

    public String getCap() {
        return cap.trim();
    }

    public String getDescrizione() {
        return descrizione.trim();
    }

    public String getLng() {
        return lng.trim();
    }

    public String getLat() {
        return lat.trim();
    }

    public String getProvincia() {
        return provincia.trim();
    }

    public String getPrefisso() {
        return prefisso.trim();
    }

    public String getId() {
        return id.trim();
    }

    public String getTipo() {
        // The only getter that returns its field as is, and tipo is the only field with a setter.
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
