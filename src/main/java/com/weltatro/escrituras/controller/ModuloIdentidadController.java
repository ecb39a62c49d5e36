/*
 * Looks up a person by identification in LocalPersonaRepository and saves the form back as a
 * PersonaDTO. Every field except the identification goes through enigma.getEncriptado before
 * saving and through enigma.getDesencriptado after loading, so the repository holds the
 * getEncriptado form of those values.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.service.LocalPersonaRepository;
import com.weltatro.escrituras.util.EnigmaReload;

import java.util.Optional;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class ModuloIdentidadController {

    // 1. Vinculación de interfaz FXML
    @FXML private TextField txtIdentificacion;
    @FXML private TextField txtNombreCompleto;
    @FXML private TextField txtEstadoCivil;
    @FXML private TextField txtOcupacion;
    @FXML private TextField txtDomicilio;
    @FXML private TextField txtNombreConyuge;
    @FXML private TextField txtTelefono;
    @FXML private Label lblEstado;

    private final LocalPersonaRepository repository = new LocalPersonaRepository();
    /**
     * One instance, built with a fixed value, serves both saving and loading, so each stored field
     * is read back with the same setup it was written with.
     */
    private final EnigmaReload enigma = new EnigmaReload(8746578493L);

    @FXML
    private void handleBuscarPersona() {
        String id = txtIdentificacion.getText();
        if (id == null || id.isBlank()) {
            lblEstado.setText("⚠️ Ingrese un número de cédula/identificación para buscar.");
            return;
        }

        // The search uses the trimmed identification, the same form that handleGuardarPersona
        // stores.
        Optional<PersonaDTO> opt = repository.buscarPorIdentificacion(id.trim());
        if (opt.isPresent()) {
            PersonaDTO p = opt.get();
            // Cargamos los datos en los campos de la UI
            txtNombreCompleto.setText(p.getNombreCompleto() != null?enigma.getDesencriptado(p.getNombreCompleto()):"");
            txtEstadoCivil.setText(p.getEstadoCivil()!=null?enigma.getDesencriptado(p.getEstadoCivil()):"");
            txtOcupacion.setText(p.getOcupacion()!=null?enigma.getDesencriptado(p.getOcupacion()):"");
            txtDomicilio.setText(p.getDomicilio()!=null?enigma.getDesencriptado(p.getDomicilio()):"");
            txtNombreConyuge.setText(p.getNombreConyuge()!=null?enigma.getDesencriptado(p.getNombreConyuge()):"");
            txtTelefono.setText(p.getTelefono()!=null?enigma.getDesencriptado(p.getTelefono()):"");

            lblEstado.setText("✅ Persona encontrada.");
        } else {
            lblEstado.setText("ℹ️ No se encontró la persona. Puede registrarla llenando el formulario.");
            // Clears the other fields so that data from a previous search does not sit next to the
            // new identification, which stays in place for registering a new person.
            limpiarFormularioExceptoId();
        }
    }

    @FXML
    private void handleGuardarPersona() {
        String id = txtIdentificacion.getText();
        String nombreCompleto = txtNombreCompleto.getText();

        // Validación básica de entradas
        if (id == null || id.isBlank() || nombreCompleto == null || nombreCompleto.isBlank()) {
            lblEstado.setText("⚠️ Los campos Identificación y Nombre Completo son obligatorios.");
            return;
        }

        // Armamos el DTO desde los campos del formulario
        PersonaDTO p = new PersonaDTO(
                id.trim(),
                enigma.getEncriptado(nombreCompleto.trim()),
                enigma.getEncriptado(txtEstadoCivil.getText()),
                enigma.getEncriptado(txtOcupacion.getText()),
                enigma.getEncriptado(txtDomicilio.getText()),
                enigma.getEncriptado(txtNombreConyuge.getText()),
                enigma.getEncriptado(txtTelefono.getText())
        );

        // In either case the form keeps its contents, and only the status label changes.
        boolean exito = repository.guardarPersona(p);
        if (exito) {
            lblEstado.setText("✅ Persona guardada exitosamente en JSON local.");
        } else {
            lblEstado.setText("❌ Error al guardar los datos de la persona.");
        }
    }

    @FXML
    private void handleLimpiar() {
        txtIdentificacion.clear();
        limpiarFormularioExceptoId();
        lblEstado.setText("Formulario limpio.");
    }

    /**
     * Shared by a search with no match and by handleLimpiar. The identification field is left as
     * it is.
     */
    private void limpiarFormularioExceptoId() {
        txtNombreCompleto.clear();
        txtEstadoCivil.clear();
        txtOcupacion.clear();
        txtDomicilio.clear();
        txtNombreConyuge.clear();
        txtTelefono.clear();
    }
}
