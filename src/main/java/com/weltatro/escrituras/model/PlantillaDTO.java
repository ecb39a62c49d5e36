/*
 * Describes a template registered in the catalogue: its id, display name, a free-text category,
 * the path of the .docx file and the variables found in it when it was registered.
 */
package com.weltatro.escrituras.model;

import java.util.Set;

/**
 * Representa una plantilla del catálogo local.
 */
public class PlantillaDTO {
    private String id;
    private String nombre;
    private String categoria;
    private String rutaArchivo;
    private Set<String> variables;

    /**
     * Lets Jackson build instances from JSON; it fills the fields behind the getters.
     */
    public PlantillaDTO() {
    }

    public PlantillaDTO(String id, String nombre, String categoria, String rutaArchivo, Set<String> variables) {
        this.id = id;
        this.nombre = nombre;
        this.categoria = categoria;
        this.rutaArchivo = rutaArchivo;
        this.variables = variables;
    }

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getRutaArchivo() {
        return rutaArchivo;
    }

    public Set<String> getVariables() {
        return variables;
    }
}
