package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.MetricsService;
import com.weltatro.escrituras.ui.MetricsView;

import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class MainController {

    @FXML private TabPane mainTabPane;

    // Referencias explícitas a las pestañas para poder cambiar el foco
    @FXML private Tab tabHistorial;
    @FXML private Tab tabTemplateManager;

    // Sub-controladores inyectados por FXML
    @FXML private CatalogoHistorialController historialViewController;
    @FXML private TemplateManagerController templateManagerController;

    @FXML
    public void initialize() {
        // 1. Inicia de forma diferida la carga de los historiales al cambiar a la pestaña
        if (tabHistorial != null) {
            tabHistorial.selectedProperty().addListener((obs, wasSelected, isNowSelected) -> {
                if (isNowSelected && historialViewController != null) {
                    historialViewController.cargarHistorial();

                    // 🚨 Escucha la selección de plantillas en esta vista
                    historialViewController.setOnPlantillaSeleccionada(this::alSeleccionarPlantilla);
                }
            });
        }

        // 2. Inicialización de la Pestaña de Métricas Dinámica
        Tab tabMetricas = new Tab("Métricas & Estadísticas");
        MetricsView view = new MetricsView(new MetricsService());
        tabMetricas.setContent(view);
        mainTabPane.getTabs().add(tabMetricas);
    }

    /**
     * Se ejecuta cuando se selecciona una plantilla en el catálogo.
     * Sirve como puente entre los dos controladores.
     */
    private void alSeleccionarPlantilla(PlantillaDTO plantilla) {
        if (plantilla == null) return;

        System.out.println("🔄 Transferiendo plantilla al generador: " + plantilla.getNombre());

        // 1. Pasar la plantilla al gestor de plantillas
        if (templateManagerController != null) {
            templateManagerController.cargarPlantillaDTO(plantilla);
        }

        // 2. Saltar automáticamente de pestaña
        if (mainTabPane != null && tabTemplateManager != null) {
            mainTabPane.getSelectionModel().select(tabTemplateManager);
        }
    }
}
