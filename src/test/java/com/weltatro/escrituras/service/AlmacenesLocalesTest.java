/*
 * Checks the local stores end to end against the real data folder. Each test starts with the
 * folder emptied, writes through a repository or MetricsService and reads back through the same
 * class, so the JSON mapping and the encrypted files are tested together.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.model.PlantillaDTO;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AlmacenesLocalesTest {

    @BeforeEach
    void borrarDatos() {
        // archivo("") names the data folder itself, so this deletes every file in it; a missing
        // folder gives null and nothing is deleted.
        File[] archivos = AlmacenLocal.archivo("").listFiles();
        if (archivos != null) for (File f : archivos) f.delete();
    }

    @Test
    void personaGuardadaSeEncuentraYSeReemplazaPorIdentificacion() {
        LocalPersonaRepository repo = new LocalPersonaRepository();
        assertTrue(repo.guardarPersona(new PersonaDTO("101", "Ana", "soltera", "", "", "", "")));
        assertTrue(repo.guardarPersona(new PersonaDTO("202", "Luis", "", "", "", "", "")));
        // The same identification "101" again, so this replaces Ana's record instead of adding a
        // third one.
        repo.guardarPersona(new PersonaDTO("101", "Ana Mora", "casada", "", "", "", ""));

        PersonaDTO ana = repo.buscarPorIdentificacion("101").orElseThrow();
        assertEquals("Ana Mora", ana.getNombreCompleto());
        assertEquals("casada", ana.getEstadoCivil());
        assertEquals("Luis", repo.buscarPorIdentificacion("202").orElseThrow().getNombreCompleto());
        // An id that was never saved gives an empty Optional, not an error.
        assertTrue(repo.buscarPorIdentificacion("303").isEmpty());
    }

    @Test
    void plantillaRegistradaSeListaConAcentosIntactos() {
        PlantillaRepository repo = new PlantillaRepository();
        // The name mixes accented letters, guillemets and a newline, to check that they survive
        // the one-line, ASCII-escaped JSON and the encryption.
        repo.guardarPlantilla(new PlantillaDTO("1", "Compraventa de vehículo «Ñandú»\n", "Poderes", "/tmp/a.docx", Set.of("NOMBRE_VENDEDOR")));

        List<PlantillaDTO> todas = repo.obtenerTodas();
        assertEquals(1, todas.size());
        assertEquals("Compraventa de vehículo «Ñandú»\n", todas.get(0).getNombre());
        assertEquals(Set.of("NOMBRE_VENDEDOR"), todas.get(0).getVariables());
    }

    @Test
    void historialRegistradoSeLeeDeNuevoYElArchivoNoEsTextoPlano() throws Exception {
        HistorialRepository repo = new HistorialRepository();
        repo.registrarEscritura(new HistorialRegistroDTO("h1", "2026-12-01 10:00:00", "compraventa.docx", "José Pérez", "/tmp/e.docx", Map.of("NOMBRE_COMPRADOR", "José Pérez")));

        HistorialRegistroDTO leido = repo.obtenerHistorial().get(0);
        assertEquals("José Pérez", leido.getClientePrincipal());
        assertEquals(Map.of("NOMBRE_COMPRADOR", "José Pérez"), leido.getValoresUtilizados());
        String enDisco = Files.readString(AlmacenLocal.archivo("historial.json").toPath());
        // The file on disk must be lowercase hex only, with no readable template name in it.
        assertTrue(!enDisco.contains("compraventa") && enDisco.matches("[0-9a-f]+"));
    }

    @Test
    void metricasSumanPorMesYPorPlantilla() {
        MetricsService metricas = new MetricsService();
        metricas.registrarGeneracion("compraventa.docx", 1, false);
        metricas.registrarGeneracion("poder.docx", 5, true);
        // All three runs fall in the same month: compraventa 1 + 3 = 4, poder 5, so the month
        // total is 9.
        metricas.registrarGeneracion("compraventa.docx", 3, true);

        assertEquals(3, metricas.obtenerTodas().size());
        // Entries keep insertion order, so index 1 is the poder batch.
        assertTrue(metricas.obtenerTodas().get(1).isEsLote());
        assertEquals(Map.of("compraventa.docx", 4, "poder.docx", 5), metricas.obtenerDistribucionPorPlantilla());
        Map<String, Integer> porMes = metricas.obtenerTotalesPorMes();
        assertEquals(1, porMes.size());
        assertEquals(9, porMes.values().iterator().next());
    }

    @Test
    void archivoInexistenteDaListaVacia() {
        // With no files, reading fails inside AlmacenLocal and comes back as empty results.
        assertTrue(new HistorialRepository().obtenerHistorial().isEmpty());
        assertTrue(new MetricsService().obtenerTotalesPorMes().isEmpty());
    }
}
