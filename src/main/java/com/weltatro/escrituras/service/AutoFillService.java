package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.util.EnigmaReload;

import java.util.Map;

import javafx.scene.control.TextField;

/**
 * Servicio encargado de la logica de autollenado de la interfaz
 */
public class AutoFillService {

    /**
     * Cruza un cliente y autocompleta todos los TextFields correspondientes
     * basandose en su rol (ej: CEDULA_COMPRADOR, NOMBRE_VENDEDORA)
     */
    public static void autoCompletarPorRol(String rol, PersonaDTO persona, Map<String, TextField> mapaCamposUI) {
        if (persona == null || rol == null || rol.isBlank()) return;

        String sufijo = rol.toUpperCase().trim();
        EnigmaReload enigma = new EnigmaReload(8746578493L);

        // Mapeo de campos comunes por rol
        asignarSiExiste("NOMBRE_" + sufijo, enigma.getDesencriptado(persona.getNombreCompleto()), mapaCamposUI);
        asignarSiExiste("CEDULA_" + sufijo, persona.getIdentificacion(), mapaCamposUI);
        asignarSiExiste("ESTADO_CIVIL_" + sufijo, enigma.getDesencriptado(persona.getEstadoCivil()), mapaCamposUI);
        asignarSiExiste("DOMICILIO_" + sufijo, enigma.getDesencriptado(persona.getDomicilio()), mapaCamposUI);
        asignarSiExiste("OCUPACION_" + sufijo, enigma.getDesencriptado(persona.getOcupacion()), mapaCamposUI);
        asignarSiExiste("CONYUGE_" + sufijo, enigma.getDesencriptado(persona.getNombreConyuge()), mapaCamposUI);
        asignarSiExiste("ESPOSA_" + sufijo, enigma.getDesencriptado(persona.getNombreConyuge()), mapaCamposUI);
        asignarSiExiste("ESPOSO_" + sufijo, enigma.getDesencriptado(persona.getNombreConyuge()), mapaCamposUI);
        asignarSiExiste("TELEFONO_" + sufijo, enigma.getDesencriptado(persona.getTelefono()), mapaCamposUI);
        asignarSiExiste("TEL_" + sufijo, enigma.getDesencriptado(persona.getTelefono()), mapaCamposUI);
    }

    /**
     * Evita repeticion de codigo verificando si la clave existe en el mapa antes de asignar
     */
    private static void asignarSiExiste(String claveVariable, String valor, Map<String, TextField> mapaCamposUI) {
        if (mapaCamposUI.containsKey(claveVariable) && valor != null) {
            mapaCamposUI.get(claveVariable).setText(valor);
        }
    }
}
