package com.weltatro.escrituras.service;

import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.io.RandomAccessFile;

public class EncryptionService {

    private static final Long DEFAULT_TOKEN = 987654321L;

    /**
     * Encripta un texto JSON utilizando el motor criptográfico de EnigmaReload.
     */
    public String encriptarTexto(String jsonTexto, Long token) {
        EnigmaReload enigma = new EnigmaReload(token);
        return enigma.getEncriptado(jsonTexto);
    }

    /**
     * Desencripta un texto codificado utilizando el motor criptográfico de EnigmaReload.
     */
    public String desencriptarTexto(String textoEncriptado, Long token) {
        EnigmaReload enigma = new EnigmaReload(token);
        return enigma.getDesencriptado(textoEncriptado);
    }

    /**
     * Lee un archivo que contiene el texto encriptado línea por línea utilizando RandomAccessFile,
     * lo desencripta y lo retorna en formato String JSON.
     */
    public String desencriptarArchivo(File archivo, Long token) throws Exception {
        if (!archivo.exists()) {
            return "[]";
        }

        try (RandomAccessFile raf = new RandomAccessFile(archivo, "r")) {
            StringBuilder sb = new StringBuilder();
            String linea;
            while ((linea = raf.readLine()) != null) {
                sb.append(linea);
            }

            if (sb.length() == 0) {
                return "[]";
            }

            return desencriptarTexto(sb.toString(), token);
        }
    }

    /**
     * Escribe la cadena encriptada al archivo en disco utilizando RandomAccessFile.
     */
    public void guardarEncriptado(File archivo, String jsonTexto, Long token) throws Exception {
        String contenidoEncriptado = encriptarTexto(jsonTexto, token);

        // Asegurar que el directorio existe
        if (archivo.getParentFile() != null && !archivo.getParentFile().exists()) {
            archivo.getParentFile().mkdirs();
        }

        try (RandomAccessFile raf = new RandomAccessFile(archivo, "rw")) {
            // Limpiar el contenido anterior por completo antes de escribir
            raf.setLength(0);
            raf.writeBytes(contenidoEncriptado);
        }
    }

    /**
     * Atajo para desencriptar usando el token por defecto.
     */
    public String desencriptarArchivo(File archivo) throws Exception {
        return desencriptarArchivo(archivo, DEFAULT_TOKEN);
    }

    /**
     * Atajo para encriptar y guardar usando el token por defecto.
     */
    public void guardarEncriptado(File archivo, String jsonTexto) throws Exception {
        guardarEncriptado(archivo, jsonTexto, DEFAULT_TOKEN);
    }
}
