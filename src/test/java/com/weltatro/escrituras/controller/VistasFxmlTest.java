/*
 * Drives the FXML views the way a user would: it fills fields, fires buttons and events, then
 * checks the status label, the lists and the generated fields. Each test body runs on the FX
 * thread through enFx, which blocks until the body ends. The views read and write the real local
 * stores, which are cleared once before all tests and then shared, so some assertions check
 * membership instead of exact contents.
 */
package com.weltatro.escrituras.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.DocumentProcessorTest;
import com.weltatro.escrituras.service.LocalPersonaRepository;
import com.weltatro.escrituras.service.PlantillaRepository;
import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VistasFxmlTest {

    /**
     * This is static so that the static registrarPlantilla can write its .docx files here; the
     * files last for the whole class.
     */
    @TempDir static Path dir;

    @BeforeAll
    static void iniciarFx() {
        // Empties the data folder once, so the stores start without records from earlier runs.
        File[] datos = new File(System.getProperty("user.home"), ".escrituras").listFiles();
        if (datos != null) for (File f : datos) f.delete();
        try {
            // Starts the toolkit without an Application subclass; a repeated start throws
            // IllegalStateException.
            Platform.startup(() -> { });
        } catch (IllegalStateException yaIniciado) {
            // otra prueba ya inició JavaFX
        }
        // Keeps the toolkit running after tests close their stages, so later enFx calls still run.
        Platform.setImplicitExit(false);
    }

    interface AccionFx { void ejecutar() throws Exception; }

    /**
     * Waits up to 30 seconds for the action. An exception or failed assertion inside comes back
     * from get wrapped in an ExecutionException, and a hang ends in a TimeoutException.
     */
    static void enFx(AccionFx accion) throws Exception {
        CompletableFuture<Void> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            // Catches Throwable so an AssertionError also completes the future, instead of leaving
            // get to time out.
            try { accion.ejecutar(); f.complete(null); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        f.get(30, TimeUnit.SECONDS);
    }

    static Parent cargar(String vista) throws Exception {
        return FXMLLoader.load(VistasFxmlTest.class.getResource("/com/weltatro/escrituras/view/" + vista));
    }

    /**
     * Fires the first button whose text starts with the prefix; if no button matches,
     * NoSuchElementException is thrown.
     */
    static void pulsar(Parent raiz, String texto) {
        raiz.lookupAll(".button").stream().map(n -> (Button) n)
                .filter(b -> b.getText().startsWith(texto)).findFirst().orElseThrow().fire();
    }

    static TextField campo(Parent raiz, String id) {
        return (TextField) raiz.lookup("#" + id);
    }

    static String estado(Parent raiz) {
        return ((Label) raiz.lookup("#lblEstado")).getText();
    }

    /**
     * Writes a one-paragraph template with three placeholders and catalogues it with an empty
     * variable set; the name serves as both id and display name.
     */
    static PlantillaDTO registrarPlantilla(String nombre, String categoria) throws Exception {
        File docx = DocumentProcessorTest.plantilla(dir.resolve(nombre + ".docx").toFile(),
                "Vende ${NOMBRE_VENDEDOR}, cédula ${CEDULA_VENDEDOR}, a ${NOMBRE_COMPRADOR}.");
        PlantillaDTO dto = new PlantillaDTO(nombre, nombre, categoria, docx.getAbsolutePath(), Set.of());
        new PlantillaRepository().guardarPlantilla(dto);
        return dto;
    }

    @Test
    void identidadGuardaYBuscaUnaPersona() throws Exception {
        enFx(() -> {
            Parent raiz = cargar("ModuloIdentidadView.fxml");
            campo(raiz, "txtIdentificacion").setText("7-001");
            campo(raiz, "txtNombreCompleto").setText("Ana Mora");
            campo(raiz, "txtTelefono").setText("2222-3333");
            pulsar(raiz, "Guardar");
            assertTrue(estado(raiz).startsWith("✅ Persona guardada"), estado(raiz));

            // Clearing first makes sure the values checked next come from the search, not from
            // typing.
            pulsar(raiz, "Limpiar");
            campo(raiz, "txtIdentificacion").setText("7-001");
            pulsar(raiz, "Buscar");
            assertEquals("Ana Mora", campo(raiz, "txtNombreCompleto").getText());
            assertEquals("2222-3333", campo(raiz, "txtTelefono").getText());

            // An unknown id should be reported in the status label and should leave the name
            // blank.
            campo(raiz, "txtIdentificacion").setText("no-existe");
            pulsar(raiz, "Buscar");
            assertTrue(estado(raiz).contains("No se encontró"));
            assertEquals("", campo(raiz, "txtNombreCompleto").getText());
        });
    }

    @SuppressWarnings("unchecked")
    @Test
    void catalogoFiltraPorCategoria() throws Exception {
        registrarPlantilla("poder_general", "Poderes");
        registrarPlantilla("hipoteca", "Hipotecas / Prenda");
        enFx(() -> {
            Parent raiz = cargar("CatalogoHistorialView.fxml");
            ListView<PlantillaDTO> lista = (ListView<PlantillaDTO>) raiz.lookup("#listPlantillas");
            ComboBox<String> categoria = (ComboBox<String>) raiz.lookup("#cbCategoria");
            categoria.setValue("Poderes");
            categoria.fireEvent(new javafx.event.ActionEvent());
            // Every listed template must be in the chosen category, and the one registered here
            // must be among them.
            assertTrue(lista.getItems().stream().allMatch(p -> p.getCategoria().equals("Poderes")));
            assertTrue(lista.getItems().stream().anyMatch(p -> p.getNombre().equals("poder_general")));
            categoria.setValue("Todas");
            categoria.fireEvent(new javafx.event.ActionEvent());
            assertTrue(lista.getItems().stream().anyMatch(p -> p.getNombre().equals("hipoteca")));
        });
    }

    @Test
    void generadorConstruyeCamposYAutocompletaPorCedula() throws Exception {
        // Stores the name and the other fields encrypted with EnigmaReload, as the controllers
        // store them; the check below expects the name back as plain text.
        EnigmaReload enigma = new EnigmaReload(8746578493L);
        new LocalPersonaRepository().guardarPersona(new PersonaDTO("1-111", enigma.getEncriptado("Luis Rojas"),
                enigma.getEncriptado(""), enigma.getEncriptado(""), enigma.getEncriptado(""), enigma.getEncriptado(""), enigma.getEncriptado("")));
        PlantillaDTO dto = registrarPlantilla("compraventa", "General");
        enFx(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/weltatro/escrituras/view/TemplateManagerView.fxml"));
            Parent raiz = loader.load();
            // A shown stage lets focus requests take effect, and the autocomplete below is
            // triggered by moving focus.
            Stage stage = new Stage();
            stage.setScene(new Scene(raiz));
            stage.show();
            ((TemplateManagerController) loader.getController()).cargarPlantillaDTO(dto);

            GridPane grid = (GridPane) raiz.lookup("#gridCamposDinamicos");
            // The template has three placeholders. The test expects six grid children, with text
            // fields at 1, 3 and 5 for NOMBRE_VENDEDOR, CEDULA_VENDEDOR and NOMBRE_COMPRADOR in
            // that order.
            assertEquals(6, grid.getChildren().size());
            assertTrue(!raiz.lookup("#btnGenerarEscritura").isDisabled());

            // Entering the stored id and then moving focus away should fill the seller's name from
            // the register.
            TextField cedula = (TextField) grid.getChildren().get(3);
            cedula.requestFocus();
            cedula.setText("1-111");
            ((TextField) grid.getChildren().get(5)).requestFocus();
            assertEquals("Luis Rojas", ((TextField) grid.getChildren().get(1)).getText());
            assertTrue(estado(raiz).contains("VENDEDOR"));
            stage.close();
        });
    }

    @Test
    void ventanaPrincipalEnviaLaPlantillaDelCatalogoAlGenerador() throws Exception {
        registrarPlantilla("donacion", "General");
        enFx(() -> {
            Parent raiz = cargar("MainView.fxml");
            TabPane tabs = (TabPane) raiz;
            Stage stage = new Stage();
            stage.setScene(new Scene(raiz, 950, 700));
            stage.show();
            assertEquals(4, tabs.getTabs().size());
            // Tab 1 is expected to be the catalogue; it is selected before its list is looked up.
            tabs.getSelectionModel().select(1);

            @SuppressWarnings("unchecked")
            ListView<PlantillaDTO> lista = (ListView<PlantillaDTO>) raiz.lookup("#listPlantillas");
            lista.getSelectionModel().select(lista.getItems().stream().filter(p -> p.getNombre().equals("donacion")).findFirst().orElseThrow());
            pulsar(raiz, "Cargar");

            // Loading should switch back to the generator tab and build the same six-child form
            // there.
            assertEquals(0, tabs.getSelectionModel().getSelectedIndex());
            raiz.applyCss();
            assertEquals(6, ((GridPane) raiz.lookup("#gridCamposDinamicos")).getChildren().size());
            stage.close();
        });
    }
}
