/*
 * Manages a catalogue of Word templates and a table of previously generated documents, both read
 * from their repositories when the view starts. A template is registered by picking a .docx file,
 * naming it and saving a PlantillaDTO whose variables come from DocumentProcessor. Double-clicking
 * a list entry or pressing the load button hands the selected template to the Consumer set through
 * setOnPlantillaSeleccionada. If no Consumer is set, only an error line is printed.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.DocumentProcessor;
import com.weltatro.escrituras.service.HistorialRepository;
import com.weltatro.escrituras.service.PlantillaRepository;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.stage.FileChooser;

public class CatalogoHistorialController {

    // 1. Vinculación de interfaz FXML
    @FXML private ComboBox<String> cbCategoria;
    @FXML private ListView<PlantillaDTO> listPlantillas;
    @FXML private TextField txtNombrePlantilla;
    @FXML private Label lblRutaPlantilla;
    @FXML private Button btnCargarPlantilla;

    @FXML private TableView<HistorialRegistroDTO> tableHistorial;
    @FXML private TableColumn<HistorialRegistroDTO, String> colFecha;
    @FXML private TableColumn<HistorialRegistroDTO, String> colPlantilla;
    @FXML private TableColumn<HistorialRegistroDTO, String> colCliente;
    @FXML private TableColumn<HistorialRegistroDTO, String> colRuta;

    private final PlantillaRepository plantillaRepo = new PlantillaRepository();
    private final HistorialRepository historialRepo = new HistorialRepository();
    private final DocumentProcessor documentProcessor = new DocumentProcessor();
    /**
     * Holds the file picked in handleSeleccionarArchivo until handleRegistrarPlantilla saves it.
     * Null means nothing is picked, and limpiarFormularioPlantilla resets it to null after a
     * successful save.
     */
    private File archivoSeleccionado;

    // 🚨 Escuchador interno para notificar a la ventana principal
    private Consumer<PlantillaDTO> alSeleccionarPlantillaListener;

    /**
     * Columns and list events are configured before any items are loaded. cbCategoria starts with
     * no value, so the catalogue first shows every template.
     */
    @FXML
    public void initialize() {
        configurarTablaHistorial();
        configurarEventosCatalogo();
        cargarCategorias();
        cargarCatalogo();
        cargarHistorial();
    }

    /**
     * Permite a la clase MainController suscribirse para recibir la plantilla seleccionada.
     */
    public void setOnPlantillaSeleccionada(Consumer<PlantillaDTO> listener) {
        // Only one listener is kept, and each call replaces the previous one. MainController sets
        // it each time its history tab is selected, so a template chosen before that first
        // selection is not passed on.
        this.alSeleccionarPlantillaListener = listener;
    }

    private void configurarEventosCatalogo() {
        if (listPlantillas != null) {
            // ✅ Muestra el nombre en la lista como texto simple
            listPlantillas.setCellFactory(lv -> new ListCell<PlantillaDTO>() {
                @Override
                protected void updateItem(PlantillaDTO item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty || item == null || item.getNombre() == null) {
                        setText(null);
                    } else {
                        setText(item.getNombre());
                    }
                }
            });

            // Soporte para doble clic en la lista
            listPlantillas.setOnMouseClicked(event -> {
                // Requires a primary-button double click, because single clicks only change the
                // selection.
                if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                    notificarPlantillaSeleccionada();
                }
            });
        }

        // Conecta el botón de carga con el mismo evento notificador
        if (btnCargarPlantilla != null) {
            btnCargarPlantilla.setOnAction(e -> notificarPlantillaSeleccionada());
        }

        // ComboBox filtro
        if (cbCategoria != null) {
            cbCategoria.setOnAction(e -> filtrarPorCategoria());
        }
    }

    /**
     * Centraliza el envío del DTO seleccionado al controlador principal.
     */
    private void notificarPlantillaSeleccionada() {
        if (listPlantillas == null) return;
        PlantillaDTO seleccionada = listPlantillas.getSelectionModel().getSelectedItem();

        if (seleccionada != null) {
            if (alSeleccionarPlantillaListener != null) {
                System.out.println("✅ Plantilla seleccionada en catalogo: " + seleccionada.getNombre());
                alSeleccionarPlantillaListener.accept(seleccionada);
            } else {
                System.err.println("⚠️️ No hay ningun listener configurado para recibir la plantilla.");
            }
        }
    }

    // Filtra las plantillas del catálogo por la categoría seleccionada
    private void filtrarPorCategoria() {
        if (cbCategoria == null || listPlantillas == null) return;

        String categoria = cbCategoria.getValue();
        // Re-reads every template from the repository on each filter change instead of filtering
        // the items already shown, so templates saved since then are included.
        List<PlantillaDTO> todas = plantillaRepo.obtenerTodas();

        // A null value or "Todas" in any case shows everything. Otherwise matching ignores case
        // and leaves out templates with a null category; for example, choosing "Poderes" keeps a
        // template whose category is "PODERES".
        if (categoria == null || categoria.equalsIgnoreCase("Todas")) {
            listPlantillas.setItems(FXCollections.observableArrayList(todas));
        } else {
            List<PlantillaDTO> filtradas = todas.stream()
                    .filter(p -> p.getCategoria() != null && p.getCategoria().equalsIgnoreCase(categoria))
                    .collect(Collectors.toList());
            listPlantillas.setItems(FXCollections.observableArrayList(filtradas));
        }
    }

    private void configurarTablaHistorial() {
        // PropertyValueFactory reads each column by property name; for example, "fechaHora" looks
        // for fechaHoraProperty() or getFechaHora() on HistorialRegistroDTO. A name with no
        // matching accessor leaves the column blank.
        colFecha.setCellValueFactory(new PropertyValueFactory<>("fechaHora"));
        colPlantilla.setCellValueFactory(new PropertyValueFactory<>("nombrePlantilla"));
        colCliente.setCellValueFactory(new PropertyValueFactory<>("clientePrincipal"));
        colRuta.setCellValueFactory(new PropertyValueFactory<>("rutaArchivoGenerado"));
    }

    private void cargarCategorias() {
        cbCategoria.setItems(FXCollections.observableArrayList(
                "Todas", "Contratos de Alquiler", "Traspaso de Vehiculos", "Poderes", "Hipotecas / Prenda", "General"
        ));
    }

    @FXML
    private void handleSeleccionarArchivo() {
        FileChooser fc = new FileChooser();
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos Word", "*.docx"));
        File f = fc.showOpenDialog(null);
        if (f != null) {
            archivoSeleccionado = f;
            lblRutaPlantilla.setText(f.getAbsolutePath());
            // The name is filled from the file only when the field is blank, so a name typed
            // beforehand is kept. "contrato.docx" becomes "contrato", and every ".docx" occurrence
            // in the file name is removed.
            if (txtNombrePlantilla.getText().isBlank()) {
                txtNombrePlantilla.setText(f.getName().replace(".docx", ""));
            }
        }
    }

    @FXML
    private void handleRegistrarPlantilla() {
        if (archivoSeleccionado == null || txtNombrePlantilla.getText().isBlank()) {
            mostrarAlerta("Atencion", "Debe seleccionar un archivo .docx y asignar un nombre.");
            return;
        }
        Set<String> vars = documentProcessor.extraerVariables(archivoSeleccionado);
        // An empty category choice falls back to "General".
        String cat = cbCategoria.getValue() != null ? cbCategoria.getValue() : "General";
        // The id is a fresh random UUID, so registering the same file twice yields two separate
        // entries.
        PlantillaDTO dto = new PlantillaDTO(UUID.randomUUID().toString(), txtNombrePlantilla.getText().trim(), cat, archivoSeleccionado.getAbsolutePath(), vars);

        // If the repository reports failure, the form keeps its values for another attempt. On
        // success the list is reloaded with every template, whatever category cbCategoria
        // currently shows.
        if (plantillaRepo.guardarPlantilla(dto)) {
            cargarCatalogo();
            limpiarFormularioPlantilla();
        }
    }

    private void cargarCatalogo() {
        listPlantillas.setItems(FXCollections.observableArrayList(plantillaRepo.obtenerTodas()));
    }

    /**
     * Public so that MainController can refresh the table each time the history tab is selected.
     * It replaces all items with a fresh read from HistorialRepository.
     */
    public void cargarHistorial() {
        tableHistorial.setItems(FXCollections.observableArrayList(historialRepo.obtenerHistorial()));
    }

    private void limpiarFormularioPlantilla() {
        archivoSeleccionado = null;
        txtNombrePlantilla.clear();
        lblRutaPlantilla.setText("No se ha seleccionado archivo.");
    }

    private void mostrarAlerta(String titulo, String msj) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(titulo);
        alert.setHeaderText(null);
        alert.setContentText(msj);
        alert.showAndWait();
    }
}
