/*
 * Exercises the trial check on the real licencia.dat file in the data folder.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class LicenciaServiceTest {

    private final File archivo = AlmacenLocal.archivo("licencia.dat");

    @Test
    void primerInicioRegistraLaFechaYEstaDentroDelPeriodo() {
        archivo.delete();
        assertTrue(new LicenciaService().periodoPruebaVigente());
        assertTrue(archivo.exists());
        // The second call reads the date just written: zero days, which is under the 30-day limit.
        assertTrue(new LicenciaService().periodoPruebaVigente());
    }

    @Test
    void fechaDeHaceTreintaYUnDiasSeRechaza() throws Exception {
        // 31 days is not under 30, so the period counts as ended.
        new EncryptionService().guardarEncriptado(archivo, LocalDate.now().minusDays(31).toString());
        assertFalse(new LicenciaService().periodoPruebaVigente());
        archivo.delete();
    }
}
