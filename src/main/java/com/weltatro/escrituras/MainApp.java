package com.weltatro.escrituras;

import com.weltatro.escrituras.service.LicenciaService;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    @Override
    public void start(Stage stage) {
        // 1. Verificación de Licencia al ejecutar
        LicenciaService licenciaService = new LicenciaService();
        licenciaService.verificarEstadoPrueba();

        // 2. Localización basada en propiedades del sistema
        String pais = System.getProperty("pais");
        String lenguaje = System.getProperty("lenguaje");

        Locale nuevoLocale;
        if (pais != null && !pais.equals("") && lenguaje != null && !lenguaje.equals("")) {
            // Construir Locale con las propiedades recibidas (pais y lenguaje)
            nuevoLocale = new Locale.Builder().setLanguage(lenguaje).setRegion(pais).build();
        } else {
            // Valor por defecto si no se indican propiedades
            nuevoLocale = new Locale.Builder().setLanguage("es").setRegion("AR").build();
        }
        Locale.setDefault(nuevoLocale);

        // Cargar el bundle de mensajes para el Locale elegido
        ResourceBundle.getBundle("messages", nuevoLocale);

        try {
            URL fxmlUrl = getClass().getResource("/com/weltatro/escrituras/view/MainView.fxml");

            // Verificación de nulidad para evitar el error LoadException: Location is not set
            if (fxmlUrl == null) {
                System.err.println("❌ ERROR: No se encontró el archivo FXML principal /com/weltatro/escrituras/view/MainView.fxml");
                return;
            }

            FXMLLoader fxmlLoader = new FXMLLoader(fxmlUrl);

            Scene scene = new Scene(fxmlLoader.load(), 950, 700);

            stage.setTitle("Sistema de Automatización de Escrituras Legales");
            stage.setScene(scene);
            stage.show();

        } catch (Exception e) {
            System.err.println("❌ EXCEPCIÓN AL INICIAR LA APLICACIÓN:");
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        launch(args);
    }
}
