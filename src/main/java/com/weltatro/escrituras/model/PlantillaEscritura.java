/*
 * Describes a deed template by its identifier, display name, a category from a fixed list and the
 * .docx file behind it.
 */
package com.weltatro.escrituras.model;

import java.io.File;

/**
 * Representa una plantilla de documento de escritura pública con metadatos.
 */
public class PlantillaEscritura {
    private String id;
    private String nombre;
    private Categoria categoria;
    private File archivoPlantilla;

    /**
     * The six categories are fixed here, so a new kind of deed needs a new constant.
     */
    public enum Categoria {
        VEHICULOS,
        INMUEBLES,
        PROCESOS_SUCESORIOS,
        BANCARIOS_AGENCIAS,
        DONACIONES,
        CONTRATOS_GENERALES
    }

    public PlantillaEscritura(String id, String nombre, Categoria categoria, File archivoPlantilla) {
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        this.archivoPlantilla = archivoPlantilla;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    public File getArchivoPlantilla() {
        return archivoPlantilla;
    }
    
    /**
     * Returns just the name, so any text rendering of the object shows it, and a null name yields
     * null.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
