/*
 * Stores one metric per generation run and sums the stored metrics by month and by template. Each
 * method rereads the whole list through AlmacenLocal, and registering rewrites the list with the
 * new entry appended; a missing file gives empty results.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.DocumentMetric;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Métricas de productividad, guardadas en el archivo metricas.json de la carpeta de datos.
 */
public class MetricsService {

    private static final String ARCHIVO = "metricas.json";
    private static final DateTimeFormatter FORMATO_MES = DateTimeFormatter.ofPattern("yyyy-MM");

    public boolean registrarGeneracion(String nombrePlantilla, int cantidad, boolean esLote) {
        List<DocumentMetric> metricas = obtenerTodas();
        // Each entry gets a random UUID and the current local time, and that time later picks its
        // month bucket.
        metricas.add(new DocumentMetric(UUID.randomUUID().toString(), LocalDateTime.now(), nombrePlantilla, cantidad, esLote));
        return AlmacenLocal.guardarLista(ARCHIVO, metricas);
    }

    public List<DocumentMetric> obtenerTodas() {
        return AlmacenLocal.leerLista(ARCHIVO, DocumentMetric.class);
    }

    /**
     * Documentos generados por mes ("yyyy-MM"), en orden cronológico.
     */
    public Map<String, Integer> obtenerTotalesPorMes() {
        // The "yyyy-MM" keys are fixed width, so the TreeMap's text order is also chronological.
        Map<String, Integer> porMes = new TreeMap<>();
        for (DocumentMetric m : obtenerTodas()) {
            // Amounts under the same key are added: runs of 1, 5 and 3 documents in one month give
            // 9.
            porMes.merge(m.getFechaHora().format(FORMATO_MES), m.getCantidadDocumentos(), Integer::sum);
        }
        return porMes;
    }

    /**
     * Documentos generados por plantilla, en el orden en que aparece cada una.
     */
    public Map<String, Integer> obtenerDistribucionPorPlantilla() {
        // Keeps the order in which each template first appears; a repeated name adds to its
        // earlier total.
        Map<String, Integer> porPlantilla = new LinkedHashMap<>();
        for (DocumentMetric m : obtenerTodas()) {
            porPlantilla.merge(m.getNombrePlantilla(), m.getCantidadDocumentos(), Integer::sum);
        }
        return porPlantilla;
    }
}
