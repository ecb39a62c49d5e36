/*
 * Holds one person of the local register, keyed by identificacion. The controllers store the
 * other fields already encrypted with EnigmaReload, so this class only carries them.
 */
package com.weltatro.escrituras.model;

/**
 * Representa una persona (compareciente) del registro local.
 */
public class PersonaDTO {
    private String identificacion;
    private String nombreCompleto;
    private String estadoCivil;
    private String ocupacion;
    private String domicilio;
    private String nombreConyuge;
    private String telefono;

    /**
     * Lets Jackson build instances from JSON; it fills the fields behind the getters.
     */
    public PersonaDTO() {
    }

    public PersonaDTO(String identificacion, String nombreCompleto, String estadoCivil, String ocupacion, String domicilio, String nombreConyuge, String telefono) {
        this.identificacion = identificacion;
        this.nombreCompleto = nombreCompleto;
        this.estadoCivil = estadoCivil;
        this.ocupacion = ocupacion;
        this.domicilio = domicilio;
        this.nombreConyuge = nombreConyuge;
        this.telefono = telefono;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public String getEstadoCivil() {
        return estadoCivil;
    }

    public String getOcupacion() {
        return ocupacion;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getNombreConyuge() {
        return nombreConyuge;
    }

    public String getTelefono() {
        return telefono;
    }
}
