/*
 * Drives the screen that turns a .docx template into a filled document. Loading a template, from a
 * file dialog or from a PlantillaDTO, extracts its ${VARIABLE} placeholders and builds one
 * labelled text field per variable, recording each in mapaCamposUI. Fields whose name starts with
 * CEDULA_ look up a person when they lose focus and hand the same map to AutoFillService. Single
 * generation reads every field back from that map, writes one document through DocumentProcessor,
 * then records a history entry and a metric. Bulk generation instead feeds CSV rows to the
 * processor and records one history entry for the output folder.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.AutoFillService;
import com.weltatro.escrituras.service.DocumentProcessor;
import com.weltatro.escrituras.service.HistorialRepository;
import com.weltatro.escrituras.service.LocalPersonaRepository;
import com.weltatro.escrituras.service.MetricsService;
import com.weltatro.escrituras.util.CsvReaderUtil;
import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class TemplateManagerController {

    @FXML private Button btnSeleccionarPlantilla;
    @FXML private GridPane gridCamposDinamicos;
    @FXML private Label lblEstado;
    @FXML private Button btnGenerarEscritura;

    /**
     * Links each template variable name to the text field built for it. It is rebuilt on every
     * template load and read by the autocompletion listeners and by single generation, so its keys
     * are the variables of the last template that had any.
     */
    private final Map<String, TextField> mapaCamposUI = new HashMap<>();
    private final LocalPersonaRepository personaRepository = new LocalPersonaRepository();
    private final DocumentProcessor documentProcessor = new DocumentProcessor();
    private final HistorialRepository historialRepository = new HistorialRepository();
    
    /**
     * Set only when a template file is picked or a PlantillaDTO points to an existing file. It
     * stays null until then, and both generation handlers check for that.
     */
    private File archivoPlantillaSeleccionada;
    private PlantillaDTO plantillaActual;
    /**
     * Used only to turn a person's stored full name into the text shown in the status label.
     */
    private EnigmaReload enigma = new EnigmaReload(8746578493L);
    private MetricsService metricsService = new MetricsService();

    @FXML
    public void initialize() {
        // Generation stays unavailable until a template with at least one variable has been
        // loaded.
        btnGenerarEscritura.setDisable(true);
    }

    @FXML
    private void handleCargarPlantilla() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Seleccionar Plantilla de Escritura (.docx)");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Documentos de Word (*.docx)", "*.docx")
        );

        // Returns null when the user cancels, in which case the previous template and fields are
        // kept.
        File archivoSeleccionado = fileChooser.showOpenDialog(btnSeleccionarPlantilla.getScene().getWindow());
        
        if (archivoSeleccionado != null) {
            archivoPlantillaSeleccionada = archivoSeleccionado;
            // The warning below replaces this message right away when the template has no
            // variables.
            lblEstado.setText("📄 Plantilla cargada: " + archivoSeleccionado.getName());
            
            Set<String> variables = documentProcessor.extraerVariables(archivoSeleccionado);
            
            if (variables.isEmpty()) {
                lblEstado.setText("⚠️ No se encontraron variables con formato ${VARIABLE} en la plantilla.");
                // With no variables the old fields stay in the grid but single generation is
                // blocked. Bulk CSV generation only checks that a file was chosen, so it stays
                // available.
                btnGenerarEscritura.setDisable(true);
            } else {
                cargarCamposDinamicos(variables);
                btnGenerarEscritura.setDisable(false);
            }
        }
    }

    public void cargarPlantillaDTO(PlantillaDTO plantilla) {
        // A null template is ignored. A null path, or a path to a file that does not exist, stores
        // the template but leaves the selected file, the fields and the status unchanged.
        if (plantilla == null) return;
        this.plantillaActual = plantilla;
        
        if (plantilla.getRutaArchivo() != null) {
            File archivoDocx = new File(plantilla.getRutaArchivo());
            if (archivoDocx.exists()) {
                this.archivoPlantillaSeleccionada = archivoDocx;
                // Extraer variables del documento
                Set<String> variables = documentProcessor.extraerVariables(archivoDocx);
                if (variables.isEmpty()) {
                    lblEstado.setText("⚠️ No se encontraron variables con formato ${VARIABLE} en la plantilla.");
                    btnGenerarEscritura.setDisable(true);
                } else {
                    cargarCamposDinamicos(variables);
                    btnGenerarEscritura.setDisable(false);
                }
            }
        }
    }

    public void cargarCamposDinamicos(Set<String> variables) {
        // Clearing both the grid and the map together keeps them in step, so fields from a
        // previous template can't reach the next generation.
        gridCamposDinamicos.getChildren().clear();
        mapaCamposUI.clear();

        int row = 0;
        // Rows follow the iteration order of the set passed in, one row per variable, with the
        // label in column 0 and the field in column 1.
        for (String var : variables) {
            Label label = new Label(var + ":");
            label.getStyleClass().add("label-field-name");
            
            TextField textField = new TextField();
            // For example NOMBRE_COMPRADOR gives the prompt "Ingrese nombre comprador".
            textField.setPromptText("Ingrese " + var.toLowerCase().replace("_", " "));
            textField.getStyleClass().add("text-field");

            gridCamposDinamicos.add(label, 0, row);
            gridCamposDinamicos.add(textField, 1, row);

            mapaCamposUI.put(var, textField);

            // Configurar autocompletar para variables que referencian cédulas
            if (var.startsWith("CEDULA_")) {
                // The role is the variable name with the prefix removed, so CEDULA_VENDEDOR gives
                // VENDEDOR. It is passed to AutoFillService together with the whole field map.
                String rol = var.replace("CEDULA_", "");
                configurarAutoCompletadoCedula(textField, rol);
            }
            row++;
        }
    }

    /**
     * The lookup runs on every loss of focus rather than on each keystroke, so a half-typed number
     * never triggers a search. It repeats even when the text did not change.
     */
    private void configurarAutoCompletadoCedula(TextField campoCedula, String rol) {
        campoCedula.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) { // Al perder el foco (focus out)
                String cedula = campoCedula.getText();
                // Blank input is skipped, so leaving an empty field changes nothing.
                if (cedula != null && !cedula.isBlank()) {
                    Optional<PersonaDTO> optPersona = personaRepository.buscarPorIdentificacion(cedula);
                    if (optPersona.isPresent()) {
                        PersonaDTO persona = optPersona.get();
                        // Utilizar el servicio autofill para rellenar las variables del rol
                        AutoFillService.autoCompletarPorRol(rol, persona, mapaCamposUI);
                        // The stored full name goes through enigma.getDesencriptado before it is
                        // shown.
                        lblEstado.setText("✅ Datos cargados automáticamente para " + rol + ": " + enigma.getDesencriptado(persona.getNombreCompleto()));
                    } else {
                        lblEstado.setText("ℹ️ Cédula " + cedula + " no registrada localmente. Ingrese datos manualmente.");
                    }
                }
            }
        });
    }

    @FXML
    private void handleGenerarEscritura() {
        // Guards calls made before any template was chosen, even though the button starts
        // disabled.
        if (archivoPlantillaSeleccionada == null) {
            mostrarAlerta(Alert.AlertType.ERROR, "Error", "No hay ninguna plantilla seleccionada.");
            return;
        }

        // Recopilar los valores de la interfaz
        Map<String, String> valoresVariables = new HashMap<>();
        // Every field is copied, empty ones included, so variables left blank are sent as empty
        // strings.
        for (Map.Entry<String, TextField> entry : mapaCamposUI.entrySet()) {
            valoresVariables.put(entry.getKey(), entry.getValue().getText());
        }

        // Abrir cuadro de diálogo para guardar el nuevo archivo
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Guardar Escritura Generada");
        fileChooser.setInitialFileName("Escritura_Generada.docx");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Documentos de Word (*.docx)", "*.docx")
        );
        // A cancelled dialog returns null, and the method then ends without writing anything.
        File archivoDestino = fileChooser.showSaveDialog(btnGenerarEscritura.getScene().getWindow());

        if (archivoDestino != null) {
            // Delegar procesamiento al DocumentProcessor
            boolean exito = documentProcessor.procesarYGuardar(archivoPlantillaSeleccionada, archivoDestino, valoresVariables);
            
            // History and metrics are recorded only when the processor reports success. A single
            // document counts as 1, with the batch flag false.
            if (exito) {
                // Registrar archivo generado en el historial local
                boolean registrado = registrarEnHistorial(archivoDestino, valoresVariables);

                // Registrar metrica de productividad
                metricsService.registrarGeneracion(archivoPlantillaSeleccionada.getName(), 1, false);

                mostrarAlerta(Alert.AlertType.INFORMATION, "Escritura Generada", 
                        "El documento se ha generado exitosamente en:\n" + archivoDestino.getAbsolutePath());
                lblEstado.setText(registrado ? "✅ Escritura generada y registrada en el historial."
                        : "⚠️ Escritura generada, pero no se pudo registrar en el historial.");
            } else {
                mostrarAlerta(Alert.AlertType.ERROR, "Error", "Ocurrió un fallo al generar el documento Word.");
            }
        }
    }

    /**
     * Builds one history entry per generation from a random UUID id, the current time in the
     * pattern noted on HistorialRegistroDTO.fechaHora, the template file name, a main client, the
     * output path and the values used. Returns false when the entry could not be saved.
     */
    private boolean registrarEnHistorial(File archivoDestino, Map<String, String> valoresVariables) {
        try {
            String fechaActual = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            
            // Determinar cliente principal (primera variable NOMBRE_ con valor)
            String clientePrincipal = "Cargado por CSV";
            // A null map marks a bulk run and keeps the CSV placeholder. Otherwise the first
            // NOMBRE_ entry with a non-blank value wins, in HashMap iteration order, and the text
            // Cliente No Especificado is used when there is none. For example, with
            // NOMBRE_VENDEDOR empty and NOMBRE_COMPRADOR filled, the comprador value is chosen.
            if (valoresVariables != null) {
                clientePrincipal = valoresVariables.entrySet().stream()
                        .filter(e -> e.getKey().startsWith("NOMBRE_") && e.getValue() != null && !e.getValue().isBlank())
                        .map(Map.Entry::getValue)
                        .findFirst()
                        .orElse("Cliente No Especificado");
            }

            HistorialRegistroDTO registro = new HistorialRegistroDTO(
                    UUID.randomUUID().toString(),
                    fechaActual,
                    archivoPlantillaSeleccionada.getName(),
                    clientePrincipal,
                    archivoDestino.getAbsolutePath(),
                    valoresVariables
            );
            return historialRepository.registrarEscritura(registro);
        } catch (Exception e) {
            System.err.println("❌ Fallo al registrar el evento en el historial: " + e.getMessage());
            return false;
        }
    }

    /**
     * Manejador para la pulsación del botón de generación masiva desde archivo CSV.
     */
    @FXML
    public void handleGeneracionMasivaCsv() {
        // The window is taken first so that both dialogs below are owned by the main stage.
        Stage stage = (Stage) btnSeleccionarPlantilla.getScene().getWindow();
        if (archivoPlantillaSeleccionada == null) {
            mostrarAlerta(Alert.AlertType.WARNING, "Plantilla no seleccionada", 
                    "Por favor, seleccione primero un archivo de plantilla base .docx.");
            return;
        }

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Seleccionar Archivo CSV con Datos");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Archivos CSV", "*.csv")
        );
        File archivoCsv = fileChooser.showOpenDialog(stage);

        // Cancelling the file dialog ends the bulk run without a message.
        if (archivoCsv == null) {
            return;
        }

        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Seleccionar Carpeta de Destino para los Documentos");
        File carpetaSalida = directoryChooser.showDialog(stage);

        // Cancelling the folder dialog also ends the run silently, before the CSV is read.
        if (carpetaSalida == null) {
            return;
        }

        try {
            // Leer CSV como lista de mapas clave-valor usando CsvReaderUtil
            List<Map<String, String>> registros = CsvReaderUtil.leerCsvComoRegistros(archivoCsv);

            // An empty list stops the run before any document is written.
            if (registros.isEmpty()) {
                mostrarAlerta(Alert.AlertType.WARNING, "CSV Vacío", "El archivo CSV seleccionado no contiene registros o está mal formateado.");
                return;
            }

            // Ejecutar generación masiva
            // Returns how many documents were written, which can be fewer than the row count; the
            // alert reports both, for example 3 de 5. After this call, one history entry is
            // written for the whole batch, with the folder as its path and no values, and the
            // metric records totalGenerados with the batch flag true.
            int totalGenerados = documentProcessor.procesarLotesCsv(
                    archivoPlantillaSeleccionada,
                    carpetaSalida,
                    registros,
                    "Escritura"
            );

            // Registrar la generación masiva en el historial
            registrarEnHistorial(carpetaSalida, null);

            // Registrar metrica de productividad
            metricsService.registrarGeneracion(archivoPlantillaSeleccionada.getName(), totalGenerados, true);

            mostrarAlerta(Alert.AlertType.INFORMATION, "Generación Masiva Exitosa", 
                    "Se han generado exitosamente " + totalGenerados + " de " + registros.size() + " documentos.\n" +
                    "Guardados en: " + carpetaSalida.getAbsolutePath());

        } catch (Exception e) {
            // An exception from reading the CSV or from processing lands here, so no history entry
            // or metric is written for that run.
            e.printStackTrace();
            mostrarAlerta(Alert.AlertType.ERROR, "Error en Generación Masiva", 
                    "Ocurrió un error al procesar el archivo CSV: " + e.getMessage());
        }
    }

    private void mostrarAlerta(Alert.AlertType tipo, String titulo, String mensaje) {
        Alert alert = new Alert(tipo);
        alert.setTitle(titulo);
        // A null header leaves only the title and the message text.
        alert.setHeaderText(null);
        alert.setContentText(mensaje);
        // Blocks until the user closes the alert, so callers carry on only after that.
        alert.showAndWait();
    }
}
