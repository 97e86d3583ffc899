/*
 * Renders API documentation into a PDF written to a caller-supplied OutputStream, laying every
 * element out as rows of one 12-column, full-width PdfPTable that is added to the document only
 * after all rows are built. The JSONObject overload reads the project name, description and
 * version, then walks the "servicios" array. For each service it emits a title block and, when
 * they are non-empty, tables for its "parametros", "dataResponses" and "responsesCode" arrays. The
 * single-argument overload lays out the same kind of sections from fixed strings, and main drives
 * it. Both build their fonts and colors locally and log a DocumentException instead of throwing
 * it.
 */
package com.elbezo.pdfs;

import com.elbezo.logs.CoviLog;
import com.elbezo.util.ElbeZoUtils;
import java.awt.Color;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneradorPDFDocSwagger {



	/**
	 * Entry point that runs only the fixed-text overload, writing to a hard-coded Windows path; it
	 * ignores its arguments and ends the JVM when it finishes.
	 */
	public static void main(String[] args)  {
		try {
			generarDocumentacion(new FileOutputStream("c:\\temp\\reb.pdf"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Exits with status 0 even after a caught exception, because both catches only print the
		// stack trace and fall through.
		System.exit(0);
	}

	/**
	 * Builds the document from the JSON description. A DocumentException from iText is logged and
	 * swallowed, so the caller gets no signal. IOException and JSONException propagate to the
	 * caller.
	 */
	public static void generarDocumentacion(OutputStream file,JSONObject jsonApi) throws MalformedURLException, IOException, JSONException{
		Document document = new Document();
		// pijama2 and sombreado1 hold the same RGB value. One is used for alternate data rows and
		// the other for the path strip, so each can change independently.
		Color pijama2 = new Color(235, 243, 251);
		Color sombreado1 = new Color(235, 243, 251);
		Color sombreado2 = new Color(131, 151, 176);
		Color titulo1 = new Color(203, 106, 91);
		Color tituloTable = new Color(255, 255, 255);

		Font f8 = new Font();
		f8.setSize(8);
		
		// White 8-point font, used for header cells drawn on the dark sombreado2 background.
		Font f8t = new Font();
		f8t.setSize(8);
		f8t.setColor(tituloTable);
		
		// Larger 12-point font in the title color, used for the API title, section labels and each
		// service heading.
		Font f12 = new Font();
		f12.setSize(12);
		f12.setColor(titulo1);

		
		// These three top-level keys fill the header block. The project name is upper-cased below,
		// so "pets" would print as "API PETS".
		String nombreProyecto=ElbeZoUtils.getDataJSon(jsonApi, "nombreProyecto");
		String descripcionApi=ElbeZoUtils.getDataJSon(jsonApi, "descripcion");
		String versionApi=ElbeZoUtils.getDataJSon(jsonApi, "versionApi");
	
		try {
			// The writer must be bound to the document before open(). Content added before open()
			// would not reach the stream.
			PdfWriter writer = PdfWriter.getInstance(document, file);

			document.open();
			// Every row below relies on this width of 12. Each row's colspans must add up to 12,
			// or cells spill into the next row and shift everything after them.
			PdfPTable table = new PdfPTable( 12 );
			table.setWidthPercentage( 100 );			

			// A blank, borderless, full-width cell that is added many times as a vertical spacer
			// between blocks and sections.
			PdfPCell crelleno1 = new PdfPCell(new Paragraph(" ", f8));
			crelleno1.setColspan(12);
			crelleno1.setBorder(0);
			
			PdfPCell cTituloApi = new PdfPCell(new Paragraph("API "+nombreProyecto.toUpperCase(), f12));
			cTituloApi.setColspan(12);
			cTituloApi.setBorder(0);
			cTituloApi.setVerticalAlignment(Element.ALIGN_CENTER);
			
			PdfPCell cDescApi = new PdfPCell(new Paragraph(descripcionApi, f8));
			cDescApi.setColspan(12);
			cDescApi.setBorder(0);
			cDescApi.setVerticalAlignment(Element.ALIGN_CENTER);
			
			PdfPCell cVersion = new PdfPCell(new Paragraph("Versión: "+versionApi, f8));
			cVersion.setColspan(12);
			cVersion.setBorder(0);
			cVersion.setVerticalAlignment(Element.ALIGN_CENTER);
	
			table.addCell(cTituloApi);
			table.addCell(cDescApi);
			table.addCell(crelleno1);
			table.addCell(cVersion);
			
			// The "servicios" value must be a JSONArray, or the cast throws ClassCastException
			// before any service is rendered.
			JSONArray servicios=(JSONArray) ElbeZoUtils.getDataObject(jsonApi, "servicios");
		
			// Each service adds a spacer, a separator, its heading, its path and its description.
			// The three optional tables follow only when their arrays have elements.
			for(int i=0;i<servicios.length();i++) {
				JSONObject servicio=(JSONObject) servicios.get(i);
				String descripcion=ElbeZoUtils.getDataJSon(servicio, "descripcion");
				String metodo=ElbeZoUtils.getDataJSon(servicio, "metodo");
				String acceso=ElbeZoUtils.getDataJSon(servicio, "TipoAcceso");
				String nombreServicio=ElbeZoUtils.getDataJSon(servicio, "nombreServicio");
		
				PdfPCell separador = new PdfPCell(new Paragraph(" ", f8));
				separador.setColspan(12);
				// Border mask 1 is iText's top edge, so this blank row draws only a rule above
				// each service.
				separador.setBorder(1);

				// The number is 1-based, so the first service (i=0) with acceso "PUBLICO", metodo
				// "GET" and nombreServicio "pets" reads "1. PUBLICO - GET - PETS".
				PdfPCell cTituloServicio = new PdfPCell(new Paragraph((i+1)+". "+(acceso+" - "+metodo+" - "+nombreServicio).toUpperCase(), f12));
				cTituloServicio.setColspan(12);
				cTituloServicio.setBorder(0);
				cTituloServicio.setVerticalAlignment(Element.ALIGN_MIDDLE);

				// The path shown is just a slash followed by the service name, on a shaded
				// full-width strip.
				PdfPCell cPath = new PdfPCell(new Paragraph("/"+nombreServicio, f8));
				cPath.setColspan(12);
				cPath.setBackgroundColor(sombreado1);
				cPath.setBorder(0);

				PdfPCell cLabelDescripcion = new PdfPCell(new Paragraph("DESCRIPCIÓN", f12));
				cLabelDescripcion.setColspan(12);
				cLabelDescripcion.setBorder(0);

				PdfPCell tLabelDescripcion = new PdfPCell(new Paragraph(descripcion, f8));
				tLabelDescripcion.setColspan(12);
				tLabelDescripcion.setBorder(0);
	
				table.addCell(crelleno1);
				table.addCell(separador);
				table.addCell(cTituloServicio);
				table.addCell(cPath);
				table.addCell(crelleno1);
				table.addCell(cLabelDescripcion);
				table.addCell(tLabelDescripcion);
				
				
				/***PARAMETROS SERVICIO****/
				JSONArray parametros=(JSONArray) ElbeZoUtils.getDataObject(servicio, "parametros");
				// The label and header row are emitted only when at least one parameter exists, so
				// a service without parameters shows no empty table.
				if(parametros.length()>0) {
					PdfPCell lParametros = new PdfPCell(new Paragraph("PARAMETROS", f12));
					lParametros.setColspan(12);
					lParametros.setBorder(0);

					// The header spans are 2+2+2+4+2 = 12, which fills exactly one table row. Any
					// span change must keep that total.
					PdfPCell thTipoParametro = new PdfPCell(new Paragraph("Tipo Parametro", f8t));
					thTipoParametro.setColspan(2);
					thTipoParametro.setBackgroundColor(sombreado2);

					PdfPCell thNombreParametro = new PdfPCell(new Paragraph("Nombre Campo", f8t));
					thNombreParametro.setColspan(2);
					thNombreParametro.setBackgroundColor(sombreado2);

					PdfPCell thDato = new PdfPCell(new Paragraph("Tipo de Dato", f8t));
					thDato.setColspan(2);
					thDato.setBackgroundColor(sombreado2);

					PdfPCell thDescripcionParametro = new PdfPCell(new Paragraph("Descripción", f8t));
					thDescripcionParametro.setColspan(4);
					thDescripcionParametro.setBackgroundColor(sombreado2);

					PdfPCell thRequerido = new PdfPCell(new Paragraph("Requerido", f8t));
					thRequerido.setColspan(2);
					thRequerido.setBackgroundColor(sombreado2);

					PdfPCell tdTipoParametro=null;
					PdfPCell tdNombreParametro=null;
					PdfPCell tdDescripcionParametro=null;
					PdfPCell tdDato=null;
					PdfPCell tdRequerido=null;
					String pVtdTipo="";
					String pVtdNombre="";
					String pVtdDescripcion="";
					String requerido="";
					String dato="";
					
					table.addCell(crelleno1);
					table.addCell(lParametros);
					
					// Headers are added in the order name, data type, description, required,
					// parameter type. This differs from the order the cells were declared, and the
					// data rows below follow the same order so each value sits under its header.
					table.addCell(thNombreParametro);
					table.addCell(thDato);
					table.addCell(thDescripcionParametro);
					table.addCell(thRequerido);					
					table.addCell(thTipoParametro);					
				
					// Each parameter object is read by the keys "in", "name", "description",
					// "required" and "type". The cell variables declared above are reassigned on
					// every pass.
					for(int j=0;j<parametros.length();j++) {
						JSONObject parametro=(JSONObject) parametros.get(j);
						pVtdTipo=ElbeZoUtils.getDataJSon(parametro, "in");
						pVtdNombre=ElbeZoUtils.getDataJSon(parametro, "name");
						pVtdDescripcion=ElbeZoUtils.getDataJSon(parametro, "description");
						requerido=ElbeZoUtils.getDataJSon(parametro, "required");
						dato=ElbeZoUtils.getDataJSon(parametro, "type");
										
						tdTipoParametro=new PdfPCell(new Paragraph(pVtdTipo, f8));
						tdTipoParametro.setColspan(2);
						// (j+1)%2==0 is true for j=1, 3, 5…, so the second, fourth and later even
						// rows get the light background, while the first row stays plain.
						if((j+1)%2==0) {
							tdTipoParametro.setBackgroundColor(pijama2);
						}
						tdNombreParametro =new PdfPCell(new Paragraph(pVtdNombre, f8));
						tdNombreParametro.setColspan(2);
						if((j+1)%2==0) {
							tdNombreParametro.setBackgroundColor(pijama2);
						}
						tdDato=new PdfPCell(new Paragraph(dato, f8));
						tdDato.setColspan(2);
						if((j+1)%2==0) {
							tdDato.setBackgroundColor(pijama2);
						}
						tdDescripcionParametro =new PdfPCell(new Paragraph(pVtdDescripcion, f8));
						tdDescripcionParametro.setColspan(4);
						if((j+1)%2==0) {
							tdDescripcionParametro.setBackgroundColor(pijama2);
						}	
						tdRequerido =new PdfPCell(new Paragraph(requerido, f8));
						tdRequerido.setColspan(2);
						if((j+1)%2==0) {
							tdRequerido.setBackgroundColor(pijama2);
						}						
						// The append order must match the header order above (name, data type,
						// description, required, type), or the values land under the wrong
						// columns.
						table.addCell(tdNombreParametro);
						table.addCell(tdDato);
						table.addCell(tdDescripcionParametro);
						table.addCell(tdRequerido);					
						table.addCell(tdTipoParametro);										
					}
									
				}
				
				/***RESPUESTA SERVICIO****/
				JSONArray dataResponses=(JSONArray) ElbeZoUtils.getDataObject(servicio, "dataResponses");
				// Same pattern as the parameters: the section appears only for a non-empty
				// "dataResponses" array, and each entry supplies "type" and "name".
				if(dataResponses.length()>0) {					
					PdfPCell lRespuesta = new PdfPCell(new Paragraph("RESPUESTA", f12));
					lRespuesta.setColspan(12);
					lRespuesta.setBorder(0);

					// The response table splits the row 8 + 4 = 12. The 4-column name cell is
					// added before the 8-column type cell, both in the header and in each data
					// row.
					PdfPCell thTipoRespuesta = new PdfPCell(new Paragraph("Tipo de Dato", f8t));
					thTipoRespuesta.setColspan(8);
					thTipoRespuesta.setBackgroundColor(sombreado2);
					
					PdfPCell thNombreRespuesta = new PdfPCell(new Paragraph("Nombre Campo", f8t));
					thNombreRespuesta.setColspan(4);
					thNombreRespuesta.setBackgroundColor(sombreado2);

					PdfPCell tdNombreRespuesta=null;
					PdfPCell tdTipoRespuesta=null;
					
					String pVtdTipo="";
					String pVtdNombre="";
					
					table.addCell(crelleno1);
					table.addCell(lRespuesta);
					
					table.addCell(thNombreRespuesta);
					table.addCell(thTipoRespuesta);					
				
					// The rows use the same even-row shading rule as the parameters: with three
					// entries, only the middle one (j=1) is shaded.
					for(int j=0;j<dataResponses.length();j++) {
						JSONObject dataResponse=(JSONObject) dataResponses.get(j);
						pVtdTipo=ElbeZoUtils.getDataJSon(dataResponse, "type");
						pVtdNombre=ElbeZoUtils.getDataJSon(dataResponse, "name");
										
						tdTipoRespuesta=new PdfPCell(new Paragraph(pVtdTipo, f8));
						tdTipoRespuesta.setColspan(8);
						if((j+1)%2==0) {
							tdTipoRespuesta.setBackgroundColor(pijama2);
						}
						tdNombreRespuesta =new PdfPCell(new Paragraph(pVtdNombre, f8));
						tdNombreRespuesta.setColspan(4);
						if((j+1)%2==0) {
							tdNombreRespuesta.setBackgroundColor(pijama2);
						}			
						table.addCell(tdNombreRespuesta);
						table.addCell(tdTipoRespuesta);										
					}
								
				}
				
				/***RESPUESTA HTTP****/
				JSONArray responsesCode=(JSONArray) ElbeZoUtils.getDataObject(servicio, "responsesCode");
				// HTTP responses come from "responsesCode" entries with keys "codigo" and
				// "descripcion". Here the wide 8-column code cell comes first and the description
				// takes the remaining 4.
				if(responsesCode.length()>0) {						
					PdfPCell lRHTTP = new PdfPCell(new Paragraph("RESPUESTA HTTP", f12));
					lRHTTP.setColspan(12);
					lRHTTP.setBorder(0);

					PdfPCell thTipoRHTTP = new PdfPCell(new Paragraph("Código HTTP", f8t));
					thTipoRHTTP.setColspan(8);
					thTipoRHTTP.setBackgroundColor(sombreado2);
					
					PdfPCell thNombreRHTTP = new PdfPCell(new Paragraph("Descripción", f8t));
					thNombreRHTTP.setColspan(4);
					thNombreRHTTP.setBackgroundColor(sombreado2);

					PdfPCell tdTipoRHTTP =null;
					PdfPCell tdNombreRHTTP=null;
					
					String pVCodigo="";
					String pVDesc="";
					table.addCell(crelleno1);
					table.addCell(lRHTTP);
					
					table.addCell(thTipoRHTTP);
					table.addCell(thNombreRHTTP);					
				
					// The code and description cells are appended in header order, and even rows
					// are shaded the same way as the other sections.
					for(int j=0;j<responsesCode.length();j++) {
						JSONObject responseCode=(JSONObject) responsesCode.get(j);
						pVCodigo=ElbeZoUtils.getDataJSon(responseCode, "codigo");
						pVDesc=ElbeZoUtils.getDataJSon(responseCode, "descripcion");
											
						tdTipoRHTTP=new PdfPCell(new Paragraph(pVCodigo, f8));
						tdTipoRHTTP.setColspan(8);
						if((j+1)%2==0) {
							tdTipoRHTTP.setBackgroundColor(pijama2);
						}
						tdNombreRHTTP =new PdfPCell(new Paragraph(pVDesc, f8));
						tdNombreRHTTP.setColspan(4);
						if((j+1)%2==0) {
							tdNombreRHTTP.setBackgroundColor(pijama2);
						}					
						table.addCell(tdTipoRHTTP);
						table.addCell(tdNombreRHTTP);										
					}
								
				}
				
			}
			// The table is added once, after every service is built, so the whole document is laid
			// out in one call. document.close() finishes the PDF before the writer is closed.
			document.add(table);
			document.close();
			writer.close();
		} catch ( DocumentException e ) {
			// Only DocumentException is caught here, and it is written to the log with the class
			// and method name.
			CoviLog.escribirLogError(GeneradorPDFDocSwagger.class, "generarDocumentacion", e);
		}	
		
	}
	/**
	 * Lays out a single sample service from fixed local strings, using no JSON. The result has the
	 * same section structure as the JSON overload.
	 */
	public static void generarDocumentacion(OutputStream file) throws MalformedURLException, IOException {
		Document document = new Document();
		Color pijama2 = new Color(235, 243, 251);
		Color sombreado1 = new Color(235, 243, 251);
		Color sombreado2 = new Color(131, 151, 176);
		Color titulo1 = new Color(203, 106, 91);
		Color tituloTable = new Color(255, 255, 255);

		Font f8 = new Font();
		f8.setSize(8);
		
		Font f8t = new Font();
		f8t.setSize(8);
		f8t.setColor(tituloTable);
		
		Font f12 = new Font();
		f12.setSize(12);
		f12.setColor(titulo1);

		
		// Hard-coded sample values. vtdTipo and vtdNombre fill the parameter, response and HTTP
		// tables alike.
		String tituloRecibo="Titulo recibo";
		String numeracion="1";
		String path="GET /pet/ahora";
		String textoDescripcion="Texto de descripcion de la forma mas cool";
		String vtdTipo="query";
		String vtdNombre="parametrp";
		String vtdDescripcion="Texto de descripcion de la forma mas cool";
		try {
			PdfWriter writer = PdfWriter.getInstance(document, file);

			document.open();
			PdfPTable table = new PdfPTable( 12 );
			table.setWidthPercentage( 100 );			

			PdfPCell crelleno1 = new PdfPCell(new Paragraph(" ", f8));
			crelleno1.setColspan(12);
			crelleno1.setBorder(0);
			
			PdfPCell cTituloApi = new PdfPCell(new Paragraph("API "+tituloRecibo.toUpperCase(), f12));
			cTituloApi.setColspan(12);
			cTituloApi.setBorder(0);
			cTituloApi.setVerticalAlignment(Element.ALIGN_CENTER);
			
			PdfPCell cDescApi = new PdfPCell(new Paragraph(path, f8));
			cDescApi.setColspan(12);
			cDescApi.setBorder(0);
			cDescApi.setVerticalAlignment(Element.ALIGN_CENTER);
	
			PdfPCell separador = new PdfPCell(new Paragraph(" ", f8));
			separador.setColspan(12);
			separador.setBorder(1);

			PdfPCell cTituloServicio = new PdfPCell(new Paragraph(numeracion+". "+tituloRecibo.toUpperCase(), f12));
			cTituloServicio.setColspan(12);
			cTituloServicio.setBorder(0);
			cTituloServicio.setVerticalAlignment(Element.ALIGN_MIDDLE);

			PdfPCell cPath = new PdfPCell(new Paragraph(path, f8));
			cPath.setColspan(12);
			cPath.setBackgroundColor(sombreado1);
			cPath.setBorder(0);

			PdfPCell cLabelDescripcion = new PdfPCell(new Paragraph("DESCRIPCIÓN", f12));
			cLabelDescripcion.setColspan(12);
			cLabelDescripcion.setBorder(0);

			PdfPCell tLabelDescripcion = new PdfPCell(new Paragraph(textoDescripcion, f8));
			tLabelDescripcion.setColspan(12);
			tLabelDescripcion.setBorder(0);

			PdfPCell lParametros = new PdfPCell(new Paragraph("PARAMETROS", f12));
			lParametros.setColspan(12);
			lParametros.setBorder(0);

			// The sample parameter table uses three columns of 4 each (4+4+4 = 12) and has no
			// data-type or required columns.
			PdfPCell thTipoParametro = new PdfPCell(new Paragraph("Tipo", f8t));
			thTipoParametro.setColspan(4);
			thTipoParametro.setBackgroundColor(sombreado2);

			PdfPCell thNombreParametro = new PdfPCell(new Paragraph("Nombre", f8t));
			thNombreParametro.setColspan(4);
			thNombreParametro.setBackgroundColor(sombreado2);

			PdfPCell thDescripcionParametro = new PdfPCell(new Paragraph("Descripción", f8t));
			thDescripcionParametro.setColspan(4);
			thDescripcionParametro.setBackgroundColor(sombreado2);

			table.addCell(cTituloApi);
			table.addCell(cDescApi);
			table.addCell(crelleno1);
			table.addCell(separador);
			table.addCell(cTituloServicio);
			table.addCell(cPath);
			table.addCell(crelleno1);
			table.addCell(cLabelDescripcion);
			table.addCell(tLabelDescripcion);
			table.addCell(crelleno1);
			table.addCell(lParametros);
			table.addCell(thTipoParametro);
			table.addCell(thNombreParametro);
			table.addCell(thDescripcionParametro);

			PdfPCell tdTipoParametro=new PdfPCell(new Paragraph(vtdTipo, f8));
			tdTipoParametro.setColspan(4);
			
			PdfPCell tdNombreParametro =new PdfPCell(new Paragraph(vtdNombre, f8));
			tdNombreParametro.setColspan(4);
			
			PdfPCell tdDescripcionParametro =new PdfPCell(new Paragraph(vtdDescripcion, f8));
			tdDescripcionParametro.setColspan(4);
			
			// The same three cells are appended twice to produce two identical sample rows.
			// Neither row is shaded.
			table.addCell(tdTipoParametro);
			table.addCell(tdNombreParametro);
			table.addCell(tdDescripcionParametro);
			
			
			table.addCell(tdTipoParametro);
			table.addCell(tdNombreParametro);
			table.addCell(tdDescripcionParametro);
        

			PdfPCell lRespuesta = new PdfPCell(new Paragraph("RESPUESTA", f12));
			lRespuesta.setColspan(12);
			lRespuesta.setBorder(0);

			PdfPCell thTipoRespuesta = new PdfPCell(new Paragraph("Tipo", f8t));
			thTipoRespuesta.setColspan(8);
			thTipoRespuesta.setBackgroundColor(sombreado2);
			
			PdfPCell thNombreRespuesta = new PdfPCell(new Paragraph("Nombre", f8t));
			thNombreRespuesta.setColspan(4);
			thNombreRespuesta.setBackgroundColor(sombreado2);

			table.addCell(crelleno1);
			table.addCell(lRespuesta);
			table.addCell(thTipoRespuesta);
			table.addCell(thNombreRespuesta);

			// Both response data cells get the alternate background, so both sample rows appear
			// shaded.
			PdfPCell tdTipoRespuesta =new PdfPCell(new Paragraph(vtdTipo, f8));
			tdTipoRespuesta.setColspan(8);
			tdTipoRespuesta.setBackgroundColor(pijama2);

			PdfPCell tdNombreRespuesta =new PdfPCell(new Paragraph(vtdNombre, f8));
			tdNombreRespuesta.setColspan(4);
			tdNombreRespuesta.setBackgroundColor(pijama2);

			table.addCell(tdTipoRespuesta);
			table.addCell(tdNombreRespuesta);

			
			// The response cells are appended a second time, which yields two identical shaded
			// rows.
			table.addCell(tdTipoRespuesta);
			table.addCell(tdNombreRespuesta);
			      
			
			PdfPCell lRHTTP = new PdfPCell(new Paragraph("RESPUESTA HTTP", f12));
			lRHTTP.setColspan(12);
			lRHTTP.setBorder(0);

			PdfPCell thTipoRHTTP = new PdfPCell(new Paragraph("Código HTTP", f8t));
			thTipoRHTTP.setColspan(8);
			thTipoRHTTP.setBackgroundColor(sombreado2);
			
			PdfPCell thNombreRHTTP = new PdfPCell(new Paragraph("Descripción", f8t));
			thNombreRHTTP.setColspan(4);
			thNombreRHTTP.setBackgroundColor(sombreado2);

			table.addCell(crelleno1);
			table.addCell(lRHTTP);
			table.addCell(thTipoRHTTP);
			table.addCell(thNombreRHTTP);

			// The HTTP sample rows reuse the parameter sample strings for both the code and the
			// description cells, 8 + 4 columns, appended twice below.
			PdfPCell tdTipoRHTTP =new PdfPCell(new Paragraph(vtdTipo, f8));
			tdTipoRHTTP.setColspan(8);
			
			PdfPCell tdNombreRHTTP =new PdfPCell(new Paragraph(vtdNombre, f8));
			tdNombreRHTTP.setColspan(4);
			
			table.addCell(tdTipoRHTTP);
			table.addCell(tdNombreRHTTP);
			
			
			table.addCell(tdTipoRHTTP);
			table.addCell(tdNombreRHTTP);
			
			// Closing in this order matches the other overload: add the table, close the document,
			// then close the writer.
			document.add(table);
			document.close();
			writer.close();
		} catch ( DocumentException e ) {
			CoviLog.escribirLogError(GeneradorPDFDocSwagger.class, "generarDocumentacion", e);
		}
	}
}
