/*
 * Carries one history entry for a generated document, with its id and timestamp kept as plain
 * strings and a map of the variable values used.
 */
package com.weltatro.escrituras.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so stored entries that
 * carry extra fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistorialRegistroDTO {
    private String id; // UUID
    private String fechaHora; // Formato "yyyy-MM-dd HH:mm:ss"
    private String nombrePlantilla;
    /**
     * The controller fills this with the first non-blank NOMBRE_ value, with a fixed placeholder
     * for CSV batches, or with another placeholder when no name was given.
     */
    private String clientePrincipal; // Generalmente el primer compareciente
    /**
     * For bulk runs this holds the output folder path rather than a single file.
     */
    private String rutaArchivoGenerado;
    /**
     * Null for bulk runs. Otherwise it is the map instance the caller built, stored as given
     * without copying.
     */
    private Map<String, String> valoresUtilizados;

    /**
     * Together with the setters, this lets Jackson build instances from JSON.
     */
    public HistorialRegistroDTO() {
    }

    public HistorialRegistroDTO(String id, String fechaHora, String nombrePlantilla, String clientePrincipal, String rutaArchivoGenerado, Map<String, String> valoresUtilizados) {
        this.id = id;
        this.fechaHora = fechaHora;
        this.nombrePlantilla = nombrePlantilla;
        this.clientePrincipal = clientePrincipal;
        this.rutaArchivoGenerado = rutaArchivoGenerado;
        this.valoresUtilizados = valoresUtilizados;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getNombrePlantilla() {
        return nombrePlantilla;
    }

    public void setNombrePlantilla(String nombrePlantilla) {
        this.nombrePlantilla = nombrePlantilla;
    }

    public String getClientePrincipal() {
        return clientePrincipal;
    }

    public void setClientePrincipal(String clientePrincipal) {
        this.clientePrincipal = clientePrincipal;
    }

    public String getRutaArchivoGenerado() {
        return rutaArchivoGenerado;
    }

    public void setRutaArchivoGenerado(String rutaArchivoGenerado) {
        this.rutaArchivoGenerado = rutaArchivoGenerado;
    }

    public Map<String, String> getValoresUtilizados() {
        return valoresUtilizados;
    }

    public void setValoresUtilizados(Map<String, String> valoresUtilizados) {
        this.valoresUtilizados = valoresUtilizados;
    }
}
