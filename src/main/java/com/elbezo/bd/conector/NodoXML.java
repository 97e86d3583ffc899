/*
 * Holds one element of a parsed XML tree: its tag name, text value, a list of Atributo name/value
 * pairs, a parent link, child and clone lists, and a flag marking whether it has been cloned.
 * Parent and child links stay consistent only because setPadre both stores the parent and appends
 * this node to that parent's Hijos. getStrAtributos turns the attributes back into XML attribute
 * text, leaving out the clonar and clonarpadre markers.
 */
package com.elbezo.bd.conector;

import java.util.ArrayList;

import org.xml.sax.Attributes;

class NodoXML
{
/****************************************************************************************************************************************************************************************************************/
	
	// Propiedades ///////////////////////////////////////////////////////////////////

	// Storage de informacion
	public ArrayList Hijos;

	// Identidad
	private String Nombre = "";
	private String Valor = "";
	private ArrayList Atributos;
	
	private String StrAtributos = "";
	private NodoXML Padre = null;
	public ArrayList Clones;
	private boolean FueClonado = false;
	
/****************************************************************************************************************************************************************************************************************/	
	// Constructores//////////////////////////////////////////////////////////
	NodoXML(String Nombre, ArrayList Atributos, String Valor)
	{
		// Inicializar
		this.setValor(Valor);
		this.Hijos = new ArrayList();
		this.Clones = new ArrayList();
		this.Atributos = new ArrayList();
		// Asignar Datos
		this.setAtributos(Atributos);
		this.Nombre = Nombre;
		
	}
	
	/**
	 * Copies each SAX attribute's qualified name and value into the node's own fresh list.
	 */
	NodoXML(String Nombre, Attributes Atributos, String Valor)
	{
		// Inicializar
		this.setValor(Valor);
		this.Hijos = new ArrayList();
		this.Clones = new ArrayList();
		this.Atributos = new ArrayList();
		// Asignar Datos
		this.setAtributos(Atributos);
		this.Nombre = Nombre;
	}
		
	NodoXML(String Nombre, Attributes Atributos){
		// Inicializar
		this.Hijos = new ArrayList();
		this.Atributos = new ArrayList();
		// Asignar Datos
		this.setAtributos(Atributos);
		this.Nombre = Nombre;
	}
	
/****************************************************************************************************************************************************************************************************************/
	// Getters && Setters */

	public boolean isFueClonado() {
		return FueClonado;
	}

	public void setFueClonado(boolean fueClonado) {
		FueClonado = fueClonado;
	}


	public NodoXML getPadre() {
		return Padre;
	}

	/**
	 * Also appends this node to the new parent's Hijos, so calling it again with the same parent
	 * adds a second entry, and a previous parent keeps its entry.
	 */
	public void setPadre(NodoXML padre) {
		Padre = padre;
		if (Padre != null)
			Padre.Hijos.add(this);
		
	}
	
	/**
	 * Rebuilt on every call; the separating space depends on the index, so with [clonar='1',
	 * id='5'] the result is " id='5'".
	 */
	public String getStrAtributos(){
		
		StrAtributos = "";
		for(int i=0; i<this.Atributos.size(); i++){
			
			if(!((Atributo)this.Atributos.get(i)).Nombre.equalsIgnoreCase("CLONAR")
			&& !((Atributo)this.Atributos.get(i)).Nombre.equalsIgnoreCase("CLONARPADRE"))
				StrAtributos += (i>0?(" "):(""))+((Atributo)this.Atributos.get(i)).Nombre+"='"+((Atributo)this.Atributos.get(i)).Valor+"'" ;
			
		}
		return StrAtributos;
	}
	
	public ArrayList getAtributos(){
		return this.Atributos;
	}
	
	public void setAtributos(ArrayList Atributos){
		this.Atributos = Atributos;
	}
	
	/**
	 * Empties the current list in place, so a list shared through the other setter is cleared for
	 * its other holders too.
	 */
	public void setAtributos(Attributes Atributos){
		this.Atributos.clear();
		for(int i=0; i<Atributos.getLength(); i++)
			this.Atributos.add(new Atributo(Atributos.getQName(i), Atributos.getValue(i)));
	}

	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String nombre) {
		Nombre = nombre;
	}

	public String getValor() {
		return Valor;
	}

	public void setValor(String valor) {
		Valor = valor;
	}
}
