/*
 * Holds one document-generation event for metrics: when it happened, which template was used, how
 * many documents were produced and whether they came from a bulk CSV run.
 */
package com.weltatro.escrituras.model;

import java.time.LocalDateTime;

/**
 * Representa un evento individual de generación documental para métricas.
 */
public class DocumentMetric {
    private String id;
    private LocalDateTime fechaHora;
    private String nombrePlantilla;
    private int cantidadDocumentos;
    private boolean esLote; // True si fue creada mediante generación masiva .csv

    /**
     * Leaves every field at its default, meaning null references, a zero count and false.
     */
    public DocumentMetric() {
    }

    /**
     * There are no setters, so the values are fixed once this constructor runs.
     */
    public DocumentMetric(String id, LocalDateTime fechaHora, String nombrePlantilla, int cantidadDocumentos, boolean esLote) {
        this.id = id;
        this.fechaHora = fechaHora;
        this.nombrePlantilla = nombrePlantilla;
        this.cantidadDocumentos = cantidadDocumentos;
        this.esLote = esLote;
    }

    public String getId() {
        return id;
    }

    public LocalDateTime getFechaHora() {
        return fechaHora;
    }

    public String getNombrePlantilla() {
        return nombrePlantilla;
    }

    public int getCantidadDocumentos() {
        return cantidadDocumentos;
    }

    public boolean isEsLote() {
        return esLote;
    }
}
