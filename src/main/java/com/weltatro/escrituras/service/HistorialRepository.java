package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.HistorialRegistroDTO;

import java.util.List;

/**
 * Historial local de escrituras generadas, guardado en el archivo historial.json de la carpeta
 * de datos.
 */
public class HistorialRepository {

    private static final String ARCHIVO = "historial.json";

    public List<HistorialRegistroDTO> obtenerHistorial() {
        return AlmacenLocal.leerLista(ARCHIVO, HistorialRegistroDTO.class);
    }

    public boolean registrarEscritura(HistorialRegistroDTO registro) {
        List<HistorialRegistroDTO> historial = obtenerHistorial();
        historial.add(registro);
        return AlmacenLocal.guardarLista(ARCHIVO, historial);
    }
}
