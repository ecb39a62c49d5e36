package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PlantillaDTO;

import java.util.List;

/**
 * Catálogo local de plantillas, guardado en el archivo plantillas.json de la carpeta de datos.
 */
public class PlantillaRepository {

    private static final String ARCHIVO = "plantillas.json";

    public List<PlantillaDTO> obtenerTodas() {
        return AlmacenLocal.leerLista(ARCHIVO, PlantillaDTO.class);
    }

    public boolean guardarPlantilla(PlantillaDTO plantilla) {
        List<PlantillaDTO> plantillas = obtenerTodas();
        plantillas.add(plantilla);
        return AlmacenLocal.guardarLista(ARCHIVO, plantillas);
    }
}
