/*
 * Serves stored spreadsheets over HTTP and turns uploaded spreadsheets into contact listings. GET
 * and POST requests only stream an existing file from the excel folder. The export methods are
 * called directly. Each reads a workbook through CoviXLSX into a String[][] of rows and pulls
 * emails and 7-to-10-digit numbers out of one text column with the two regex helpers. It then
 * writes either an XLSX with separate email and phone sheets or two text files into a
 * Procesados/<day> folder, optionally zipped by ComprimirArchivo, which then deletes its inputs.
 * Results come back as a JSON object with success and archivoNombre, the name being relative to
 * Procesados.
 */
package com.elbezo.servicios;

import com.elbezo.parseo.CoviXLSX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;

public class CoviParsearXLSX extends HttpServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Path relative to the web application root. processRequest resolves it with getRealPath, and
	 * ExportarTxtComprimido passes it as is to CoviUpload.
	 */
	private static String Directorio=File.separator+"archivos"+File.separator+"excel";
    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {        
        // The raw parameter is echoed in the header, but only its last path segment is used to
        // locate the file, so a value such as sub/x.xlsx is read as x.xlsx from the excel folder.
        String StrArchivo=request.getParameter("Archivo");
        // The content type is fixed to XLSX whatever the requested file's extension.
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setHeader("Content-disposition", "inline; filename="+StrArchivo);
        
        // The file is sent from the Directorio folder of the web application.
        Files.copy(new File(getServletContext().getRealPath(Directorio), FilenameUtils.getName(StrArchivo)).toPath(), response.getOutputStream());
    }
    
    
    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        
        
        // GET and POST behave identically; both only stream a file.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        
        
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo() {
        return "Short description";
    }// </editor-fold>
    
    /**
     * Builds a new font and a new style for this one cell, so every call adds one of each to the
     * workbook and many calls add many styles. The short arguments are POI alignment and border
     * codes passed through unchanged.
     */
    XSSFCell CrearCelda(XSSFWorkbook libro,XSSFRow fila, int pos, int tamFuente, boolean negrita,short AlineacionHorizontal,short AlineacionVertical,
            boolean Ajustar, short BordeIzq,short  BordeSup, short BordeDer, short Bordeinf){
        XSSFFont fuente = libro.createFont();
        fuente.setFontHeightInPoints((short)tamFuente);
        fuente.setFontName("ARIAL");
        fuente.setBoldweight(negrita?XSSFFont.BOLDWEIGHT_BOLD:XSSFFont.BOLDWEIGHT_NORMAL);
        XSSFCellStyle Estilo=libro.createCellStyle();
        Estilo.setWrapText(Ajustar);
        Estilo.setAlignment(AlineacionHorizontal);
        Estilo.setVerticalAlignment(AlineacionVertical);
        Estilo.setFont(fuente);
        Estilo.setBorderBottom(Bordeinf);
        Estilo.setBorderLeft(BordeIzq);
        Estilo.setBorderRight(BordeDer);
        Estilo.setBorderTop(BordeSup);
        
        XSSFCell retorno=fila.createCell(pos);
        retorno.setCellStyle(Estilo);
        return retorno;
    }
    
    XSSFCell CrearCelda(XSSFWorkbook libro,XSSFRow fila, int pos, int tamFuente, boolean negrita,short AlineacionHorizontal,short AlineacionVertical,
            boolean Ajustar){
        // Border codes of 0 mean no border, so this overload gives an unbordered cell.
        return CrearCelda(libro,fila,pos,tamFuente,negrita, AlineacionHorizontal,AlineacionVertical,Ajustar,(short)0,(short)0,(short)0,(short)0);
    }
    
    
    /**
     * Collects runs of 7 to 10 digits. For "3001234567 / 12345678901", the first run is kept and
     * the second is matched but dropped for having 11 digits. Runs under 7 digits are ignored.
     * Because matching is greedy, a 14-digit run yields one dropped 11-digit match and 3 leftover
     * digits that never match.
     */
    private ArrayList ExtraerNumeros(String Cadena) 
     {
         ArrayList ArrRetorno = new ArrayList();
         Pattern limpiar=Pattern.compile("(\\d{7,11})");
         Matcher buscar=limpiar.matcher(Cadena);
         while(buscar.find()){
             String Telefono=buscar.group(1);
             // The regex allows 11 digits so that an 11-digit run is consumed whole and rejected
             // here, instead of its first 10 digits being returned.
             if (Telefono.length()<=10) ArrRetorno.add(buscar.group(1));
         }
         return ArrRetorno;
    }

    
    private ArrayList ExtraerEmails(String Cadena) 
     {
         ArrayList ArrRetorno = new ArrayList();
         Pattern limpiar=Pattern.compile("([_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,}))");
         Matcher buscar=limpiar.matcher(Cadena);
         while(buscar.find()){
             ArrRetorno.add(buscar.group(1));
         }
         return ArrRetorno;
         
    }
    
    /**
     * Delegates with a tope_minimo of 80.
     */
    public static JSONObject ExportarExcel(OutputStream fos,String[][] ArrExcel,String StrJefe,String SubTitulo,boolean Comprimir) throws FileNotFoundException
    {
        return ExportarExcel( fos, ArrExcel, StrJefe, SubTitulo, Comprimir,80);
    }
    public static JSONObject ExportarExcel(OutputStream fos , String[][] ArrExcel,String StrJefe,String SubTitulo,boolean Comprimir,int tope_minimo) throws FileNotFoundException
    {
    	// Wraps the single table as a one-sheet workbook with no titles, so the sheet is named
    	// Asesores0.
    	return ExportarExcel(fos,new String[][][]{ArrExcel},null,StrJefe,SubTitulo,Comprimir,tope_minimo);
    }
    /**
     * Writes one sheet per table in the legacy binary format and closes the caller's stream.
     * "success" is true once the workbook is written; failures are only printed.
     */
    public static JSONObject ExportarExcel(OutputStream fos , String[][][] ArrExcelHojas,String[] TitulosHojas,String StrJefe,String SubTitulo,boolean Comprimir,int tope_minimo){
        // Starts as failure so that any exception below leaves success false.
        JSONObject jsonRetorno=new JSONObject();
	    try {        
	        jsonRetorno.put("success", false)
	                   .put("archivoNombre", "");
	            
	        HSSFWorkbook workBook = new HSSFWorkbook();
	        workBook.getCustomPalette().setColorAtIndex((short)17, (byte)39, (byte)156, (byte)101); // VERDE 

	        for (int i_hojas = 0; i_hojas < ArrExcelHojas.length; i_hojas++) {
		        String[][] ArrExcel=ArrExcelHojas[i_hojas];
		        // A title is used only when one exists at that index. With one title and two
		        // tables, the second sheet is named Asesores1. Duplicate titles make createSheet
		        // throw, and the export then reports failure.
		        HSSFSheet sheet = workBook.createSheet(TitulosHojas!=null&&TitulosHojas.length>i_hojas?TitulosHojas[i_hojas]:"Asesores" + i_hojas);	        
	            
		        int nFilas=ArrExcel.length;
		        // The column count comes from the first row. Each later row must be at least that
		        // wide, or the lookup in the fallback branch throws out of the loop and the whole
		        // export reports failure.
		        int nCol=nFilas>0?ArrExcel[0].length:0;
		        
	            for (int i= 0; i < nFilas; i++) {
	                Row Fila = sheet.createRow(i);	                		                
	                // Row height is in twentieths of a point, so the header row is 25 points tall.
	                if (i==0) 
	                    Fila.setHeight((short) 500);
	                
	                for (int j = 0; j < nCol; j++) {
	                    Cell Celda = Fila.createCell(j);
	                    try {
	                        // Text that parses as an int after trimming becomes numeric, so " 42 "
	                        // gives 42 and "007" gives 7. Values like "4.5", "12a" or numbers
	                        // beyond int range stay text exactly as given, untrimmed.
	                        int val=Integer.parseInt(ArrExcel[i][j].trim());
	                        Celda.setCellValue(val);
	                        Celda.setCellType(Cell.CELL_TYPE_NUMERIC);
	                    } catch (Exception e) {
	                       Celda.setCellValue(ArrExcel[i][j]);
	                    }
	                }
	            }
            
            
	        // Sizing runs after all cells are filled because it measures their content.
	        for (int j = 0; j <= nCol; j++) 
	        	sheet.autoSizeColumn(j);
        } 
            
	        // The caller's stream is closed here, so it cannot be written to afterwards.
	        workBook.write(fos);
	        fos.close();                      
	        jsonRetorno.put("success", true);
	        return jsonRetorno;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonRetorno;
    }
    
    /**
     * Reads the uploaded workbook, writes two sheets, then deletes the source file. Column 0 is
     * scanned for emails and phone numbers, and the other columns up to the fifth are copied
     * beside the results. Output goes to Procesados/<date>/ under the given directory.
     */
    public JSONObject ExportarExcel(String StrDirectorio,String StrArchivo,boolean Comprimir) {
        JSONObject jsonRetorno=new JSONObject();
        // Column 0 is scanned for contacts and left out of the copied columns, and at most the
        // first five columns are considered.
        int ColDatosProcesar=0,  ColMax=5;
        boolean ExcluirColProcesar=true;
    
        try {        
                jsonRetorno.put("success", false)
			       .put("archivoNombre", "");
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH starts at 0, so one is added: 5 January 2024 gives 5_1_2024.
                String StrFecha=cal.get(Calendar.DATE)+"_"+(cal.get(Calendar.MONTH)+1)+"_"+cal.get(Calendar.YEAR);
                // Not zero-padded: 9:05:03.007 gives 9_5_3_7. Together with the day folder, this
                // separates the outputs of successive runs.
                String StrTiempo=cal.get(Calendar.HOUR_OF_DAY)+"_"+cal.get(Calendar.MINUTE)+"_"+cal.get(Calendar.SECOND)+"_"+cal.get(Calendar.MILLISECOND); 
                String CarpetaProcesados=StrDirectorio+File.separator+"Procesados"+File.separator+StrFecha+File.separator; 
                File carpeta =new File(CarpetaProcesados);
                // mkdirs creates both Procesados and the day folder when neither exists.
                if(!carpeta.exists())
                {
                    carpeta.mkdirs();
                }
                //Procesar archivo
                CoviXLSX Excel=new CoviXLSX(StrDirectorio+File.separator+StrArchivo);
                String[][] ArrExcel=Excel.Procesar();
                System.out.println("Cargado en arreglo");
                System.out.print("ArrExcel.length:"+ArrExcel.length);
                // For example, clientes.xlsx processed at 9_5_3_7 becomes clientes_9_5_3_7.xlsx.
                String StrExcelProcesado = FilenameUtils.getBaseName(StrArchivo)+"_"+StrTiempo+".xlsx";
                FileOutputStream fos = new FileOutputStream(CarpetaProcesados+StrExcelProcesado);
                    
                    XSSFWorkbook workBook = new XSSFWorkbook();
                    XSSFSheet HojaCorreos = workBook.createSheet("Correos");
                    XSSFSheet HojaTelefonos = workBook.createSheet("Telefonos");
                    
                    XSSFRow row = HojaCorreos.createRow(0);
                    XSSFRow row1 = HojaTelefonos.createRow(0);
                    
                    // One bold style is shared by every header cell on both sheets.
                    CellStyle EstiloEncabezados=workBook.createCellStyle();
                    XSSFFont fuente = workBook.createFont();
                    fuente.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
                    EstiloEncabezados.setFont(fuente);
                    // Starting at -1 makes the first email or phone found create its numbered
                    // header.
                    int MaxTelefono=-1, MaxCorreos=-1;
                    
                    String LabelCorreos="CORREO ", LabelTelefonos="TELEFONO ";
                    int ContCelda=0;                    
                    // Caps the copied width at the first row's width. Three input columns give 3
                    // and eight give 5. With no rows it stays 5, and the header loop then needs
                    // row 0 to exist.
                    ColMax=ArrExcel.length>0?(ColMax>ArrExcel[0].length?ArrExcel[0].length:5):5;
		            
                    for(int j = 0; j < ColMax; j++) {
                        // With the exclusion flag on, this reduces to skipping column 0. Input
                        // columns 1 to 4 land at output positions 0 to 3, and ContCelda ends at 4.
                        if(!ExcluirColProcesar||(ExcluirColProcesar&&j!=ColDatosProcesar)){
	                            Cell Celda=row.createCell(ContCelda);
	                            Celda.setCellStyle(EstiloEncabezados);
	                            Celda.setCellValue(ArrExcel[0][j]);
	                            Celda=row1.createCell(ContCelda);
	                            Celda.setCellStyle(EstiloEncabezados);
	                            Celda.setCellValue(ArrExcel[0][j]);
	                            ContCelda++;
	                    }
                    }
                    // Starts at 1 because row 0 holds headers. Output row i mirrors input row i on
                    // both sheets, so each row must have at least ColMax columns.
                    for(int i=1; i<ArrExcel.length;i++){
                        ArrayList Emails = ExtraerEmails(ArrExcel[i][ColDatosProcesar]);
                        XSSFRow row2= HojaCorreos.createRow(i);
                        XSSFRow row3= HojaTelefonos.createRow(i);
                        ContCelda=0;
                        for(int j = 0; j < ColMax; j++) {
                            if(!ExcluirColProcesar||(ExcluirColProcesar&&j!=ColDatosProcesar)){
	                            row2.createCell(ContCelda).setCellValue(ArrExcel[i][j]);
	                            row3.createCell(ContCelda).setCellValue(ArrExcel[i][j]);
	                            ContCelda++;
                            }
                        }
                        
                        // A header is added only when a row has more emails than any earlier row.
                        // If row 1 has 2 emails, CORREO 1 and CORREO 2 go to columns 4 and 5. A
                        // later row with 3 emails then adds CORREO 3 at column 6.
                        for(int iN=0; iN<Emails.size(); iN++){
                            if(MaxCorreos<iN){
                                MaxCorreos=iN;
                                Cell Celda=row.createCell(ContCelda+MaxCorreos);
                                Celda.setCellValue(LabelCorreos+(iN+1));
                                 Celda.setCellStyle(EstiloEncabezados);
                            }
				            
                            // Emails fill the columns right after the copied ones, one per cell in
                            // the order found.
                            row2.createCell(iN+ContCelda).setCellValue(Emails.get(iN)+"");
                        }
                        
                        
				         // Phones are tracked independently of emails, with their own header
				         // counter on the phone sheet.
				         ArrayList Numeros = ExtraerNumeros(ArrExcel[i][ColDatosProcesar]);
                        for(int iN=0; iN<Numeros.size();iN++){
                            if(MaxTelefono<iN){
                                MaxTelefono=iN;
                                Cell Celda =row1.createCell(ContCelda+MaxTelefono);
                                Celda.setCellValue(LabelTelefonos+(iN+1));
                                Celda.setCellStyle(EstiloEncabezados);
                            }
                            row3.createCell(iN+ContCelda).setCellValue(Numeros.get(iN)+"");
                        }
                    }		            
                    // The workbook is written and closed before the source is deleted, so a write
                    // failure leaves the upload in place.
                    workBook.write(fos);
                    fos.close();
                //Borrar original en servidor, ya escrito el resultado: si algo falla antes, el original queda
                File fichero = new File(StrDirectorio+File.separator+StrArchivo); 
                fichero.delete();
                    
                // The relative name always uses '/', whatever the platform separator.
                jsonRetorno.put("success", true)
	                   .put("archivoNombre", StrFecha+"/"+StrExcelProcesado);
                
                String NomComprimido=FilenameUtils.getBaseName(StrArchivo)+"_"+StrTiempo;
		        
		        // On a successful zip, the XLSX is deleted and the zip name replaces it. If
		        // zipping fails, success stays true and the XLSX name is kept.
		        if(Comprimir&&ComprimirArchivo(new String[]{CarpetaProcesados+StrExcelProcesado}, CarpetaProcesados+NomComprimido+".zip", true))
			jsonRetorno.put("success", true)
	                   .put("archivoNombre", StrFecha+"/"+NomComprimido+".zip");
                return jsonRetorno;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return jsonRetorno;
    }
    
    /**
     * Writes two text files of single-quoted, semicolon-separated values from columns 1, 0, 3 and
     * 4, then appends what was found in column 2. Every row, including the first, is written.
     * Reports success only when the zip was written.
     */
    public JSONObject ExportarTxtComprimido(String StrDirectorio,String StrArchivo){
        JSONObject jsonRetorno=new JSONObject();
        try {
            jsonRetorno.put("success", false)
         		   .put("archivoNombre", "");
            System.out.println(StrDirectorio+File.separator+StrArchivo);
            Calendar cal = Calendar.getInstance();
        
            String StrFecha=cal.get(Calendar.DATE)+"_"+(cal.get(Calendar.MONTH)+1)+"_"+cal.get(Calendar.YEAR);
            // Same naming scheme as the XLSX export, so both text files for a run share one time
            // stamp.
            String StrTiempo=cal.get(Calendar.HOUR_OF_DAY)+"_"+cal.get(Calendar.MINUTE)+"_"+cal.get(Calendar.SECOND)+"_"+cal.get(Calendar.MILLISECOND); 
            String CarpetaProcesados=StrDirectorio+File.separator+"Procesados"+File.separator+StrFecha+File.separator;
            File carpeta =new File(CarpetaProcesados);
            // For example, 9_5_3_7_CORREOS.txt and 9_5_3_7_TELEFONOS.txt in the day folder.
            String[] StrNomArchivos={CarpetaProcesados+StrTiempo+"_CORREOS.txt", CarpetaProcesados+StrTiempo+"_TELEFONOS.txt"};
            if(!carpeta.exists())
            {
                carpeta.mkdirs();
            }
	            CoviXLSX Excel=new CoviXLSX(StrDirectorio+File.separator+StrArchivo);
	            String[][] ArrExcel=Excel.Procesar();
		            
	            CoviUpload.GenerarNombreArchivo(Directorio, StrArchivo, Directorio);
		            
	            FileWriter ficheroCorreos=null;
	            FileWriter ficheroTelefonos =null;
		            ficheroCorreos=new FileWriter(StrNomArchivos[0]);
		            ficheroTelefonos=new FileWriter(StrNomArchivos[1]);
		            PrintWriter pwCorreos=new PrintWriter(ficheroCorreos);
		            PrintWriter pwTelefonos=new PrintWriter(ficheroTelefonos);
		            boolean Negrita=true;
		            String LineaCorreos="", LineaTelefonos="";
		            for(int i=0; i<ArrExcel.length;i++){
		            	String Correos="";
		            	String Telefonos="";
		            		LineaCorreos="'"+ArrExcel[i][1]+"';'"+ArrExcel[i][0]+"';'"+ArrExcel[i][3]+"';'"+ArrExcel[i][4]+"'";
		            		LineaTelefonos="'"+ArrExcel[i][1]+"';'"+ArrExcel[i][0]+"';'"+ArrExcel[i][3]+"';'"+ArrExcel[i][4]+"'";
		            	// Column 2 is the one scanned here, unlike column 0 in the XLSX export.
		            	ArrayList Emails = ExtraerEmails(ArrExcel[i][2]);
		            	for(int iN=0; iN<Emails.size(); iN++){
				    
		            		Correos+=";'"+Emails.get(iN)+"'";
		            	}
		                    
		                    
		            	ArrayList Numeros = ExtraerNumeros(ArrExcel[i][2]);
		            	for(int iN=0; iN<Numeros.size();iN++){
		            		Telefonos+=";'"+Numeros.get(iN)+"'";
		            	}
				    
		            	// A row with no matches still gets a line holding just its four fields.
		            	pwCorreos.println(LineaCorreos+Correos);
		            	pwTelefonos.println(LineaTelefonos+Telefonos);
		            }
			            
		            // The writers must be closed before zipping so their content is flushed to
		            // disk. Closing a PrintWriter also closes its FileWriter, which makes the
		            // following closes no-ops.
		            pwCorreos.close();
		            pwTelefonos.close();
		            ficheroCorreos.close();
		            ficheroTelefonos.close();
		            
	            	String NomComprimido=FilenameUtils.getBaseName(StrArchivo)+"_"+StrTiempo;
			        
			        // On success, the text files are deleted and only the zip remains. The
			        // uploaded workbook is not removed by this method.
			        if(ComprimirArchivo(StrNomArchivos, CarpetaProcesados+NomComprimido+".zip", true))
				jsonRetorno.put("success", true)
		                   .put("archivoNombre", StrFecha+"/"+NomComprimido+".zip");
	            return jsonRetorno;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return jsonRetorno;
    }
    
    /**
     * Copies each path into one zip whose entries are named by file name only. Each source can be
     * deleted right after its bytes are copied. Returns false, after logging, on any failure.
     */
    public boolean ComprimirArchivo(String[] ArrRutas,String StrArchivoSalida,boolean EliminarArchivos){
        
        FileInputStream in = null;

        try {
            FileOutputStream out = new FileOutputStream(StrArchivoSalida);

            ZipOutputStream zipOut = new ZipOutputStream(out);

            for(int i =0; i<ArrRutas.length; i++){
                in = new FileInputStream(ArrRutas[i]);
                // Copies in 2048-byte chunks until read returns -1.
                byte[] b = new byte[2048]; //buffer de 2048 bytes
                // Entries keep only the file name, so two paths ending in the same name produce a
                // duplicate entry. putNextEntry rejects that, and the method returns false.
                ZipEntry entry = new ZipEntry(FilenameUtils.getName(ArrRutas[i]));
                // Opening a new entry closes the previous one, so only the last needs an explicit
                // closeEntry.
                zipOut.putNextEntry(entry);
                int len;
                while((len = in.read(b)) != -1){
                     zipOut.write(b, 0, len);
                }
                try { in.close();
                } catch (IOException ex) {
                    Logger.getLogger(CoviParsearXLSX.class.getName()).log(Level.SEVERE, null, ex);
                }
                //Borrar original en servidor
                if(EliminarArchivos) new File(ArrRutas[i]).delete();
            }
            
            // Closes the final entry and finishes the archive. Sources deleted earlier stay
            // deleted even if a later file fails and false is returned.
            zipOut.closeEntry();
            zipOut.close();
            return true;
        } catch (Exception ex) {
             Logger.getLogger(CoviParsearXLSX.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

}
