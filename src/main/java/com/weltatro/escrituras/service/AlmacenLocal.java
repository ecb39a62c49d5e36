/*
 * Shared storage of the local stores: every list is kept as JSON in its own file of the data
 * folder, written and read through EncryptionService with its default token. EnigmaReload only
 * turns the printable ASCII characters and desencriptarArchivo joins the file's lines, so the
 * JSON is written on one line with every non-ASCII character escaped.
 */
package com.weltatro.escrituras.service;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AlmacenLocal {

    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .addModule(new JavaTimeModule())
            .enable(JsonWriteFeature.ESCAPE_NON_ASCII)
            .build();
    private static final EncryptionService ENCRYPTION = new EncryptionService();

    private AlmacenLocal() {
    }

    /**
     * Archivo dentro de la carpeta de datos del programa, bajo la carpeta personal del usuario.
     */
    static File archivo(String nombre) {
        return new File(new File(System.getProperty("user.home"), ".escrituras"), nombre);
    }

    /**
     * Lee la lista guardada; un archivo inexistente da una lista vacía.
     */
    static <T> List<T> leerLista(String nombreArchivo, Class<T> tipo) {
        try {
            String json = ENCRYPTION.desencriptarArchivo(archivo(nombreArchivo));
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, tipo));
        } catch (Exception e) {
            System.err.println("❌ Error al leer " + nombreArchivo + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Reemplaza el contenido del archivo por la lista dada; false si la escritura falla.
     */
    static boolean guardarLista(String nombreArchivo, List<?> lista) {
        try {
            ENCRYPTION.guardarEncriptado(archivo(nombreArchivo), MAPPER.writeValueAsString(lista));
            return true;
        } catch (Exception e) {
            System.err.println("❌ Error al guardar " + nombreArchivo + ": " + e.getMessage());
            return false;
        }
    }
}
