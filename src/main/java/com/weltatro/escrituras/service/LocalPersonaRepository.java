package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PersonaDTO;

import java.util.List;
import java.util.Optional;

/**
 * Registro local de personas, guardado en el archivo personas.json de la carpeta de datos.
 */
public class LocalPersonaRepository {

    private static final String ARCHIVO = "personas.json";

    public Optional<PersonaDTO> buscarPorIdentificacion(String identificacion) {
        return AlmacenLocal.leerLista(ARCHIVO, PersonaDTO.class).stream()
                .filter(p -> p.getIdentificacion() != null && p.getIdentificacion().equals(identificacion))
                .findFirst();
    }

    /**
     * Una persona con la misma identificación reemplaza a la guardada; si no, se agrega.
     */
    public boolean guardarPersona(PersonaDTO persona) {
        List<PersonaDTO> personas = AlmacenLocal.leerLista(ARCHIVO, PersonaDTO.class);
        personas.removeIf(p -> p.getIdentificacion() != null && p.getIdentificacion().equals(persona.getIdentificacion()));
        personas.add(persona);
        return AlmacenLocal.guardarLista(ARCHIVO, personas);
    }
}
