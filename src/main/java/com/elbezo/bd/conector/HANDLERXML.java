package com.elbezo.bd.conector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a flat list of NodoXML nodes; a node's position in ListXML is the index
 * that Ruta stores for it.
 */
class HANDLERXML extends DefaultHandler
{
	public String XML = "";
	
	private String[][] ArrPlantilla;
	
	private String Valor = "";
	private String Ruta = "";
	
	public ArrayList ListXML = new ArrayList();
	
	HANDLERXML(String[][] Arr) throws UnsupportedEncodingException
	{
		ArrPlantilla = Arr;
	}


	  //===========================================================
	  // SAX DocumentHandler methods
	  //===========================================================

	  public void startElement (String uri, String localName,
	                              String qName, Attributes attributes)
	    throws SAXException
	  {
			
		// The last segment of Ruta is the index of the innermost open element, which becomes the
		// parent.
		int PosIni = Ruta.lastIndexOf("->");
		String Padre = (PosIni == -1)? Ruta : Ruta.substring(PosIni + 2);
		int IPadre = -1;
		
		// At the root, Ruta is empty, parsing fails, and IPadre stays -1, so the node gets no
		// parent.
		try
		{ IPadre = Integer.parseInt(Padre); }
		catch(Exception e) { }
		
		// Valor here is whatever text came before this start tag; it is then reset, as endElement
		// does, so the text of this node starts empty.
		NodoXML Nodo = new NodoXML(qName, attributes, Valor);
		Nodo.setAtributos(attributes);
		ListXML.add(Nodo);
		Valor = "";
		
		if(IPadre > -1)
			Nodo.setPadre((NodoXML) ListXML.get(IPadre));
		
		// Ruta guarda los indices de los nodos abiertos separados por "->"
		Ruta +=  (ListXML.size() > 0? "->" : "")+(ListXML.size() -1);
		
	  }


	  public void endElement (String uri, String localName, String qName)
	    throws SAXException
	  {
		  if(Ruta.lastIndexOf("->") != -1)
			  Ruta = Ruta.substring(0, Ruta.lastIndexOf("->"));
		  Valor = "";
	  }

	  
	  public void endDocument() throws SAXException
	  {
	  }

	  /* Texto de un nodo; si lleva el atributo clonar o clonarpadre se clona por cada plantilla.
	     El parser puede entregar el texto en varios trozos (texto largo, entidades): se acumulan */
	  public void characters (char[] ch, int start, int len)
			    throws SAXException
	  {
		Valor += new String(ch, start, len);
		if (Valor.trim().equals(""))
			return;
		
		try {
			// Text belongs to the most recently opened node. Every exception in this block is
			// swallowed, including an empty list or a null parent.
			NodoXML Nodo = (NodoXML) ListXML.get(ListXML.size() -1 );
			
			if (ListXML.size() > 0) {
				NodoXML NodoPadre = Nodo.getPadre();
				Nodo.setValor(Valor);
				// Clones of the parent each receive a copy of this text node with suffix "_0",
				// "_1", and so on, so that cloned subtrees keep matching children.
				for (int iClon = 0; iClon < NodoPadre.Clones.size(); iClon++) {
					Clonar(Nodo, "_"+iClon).setPadre((NodoXML) NodoPadre.Clones.get(iClon));
				}
				NodoXML NodoAClonar = Nodo;
				
				ArrayList Attr = Nodo.getAtributos();
				
				boolean B_Clonar = false; 
				boolean B_ClonarPadre = false;
				
				// The loop stops early once both flags are found; the names are compared ignoring
				// case.
				for(int i = 0; i < Attr.size() && !(B_Clonar && B_ClonarPadre); i++)
				{ 
					if(!B_Clonar) B_Clonar = ((Atributo)Attr.get(i)).Nombre.equalsIgnoreCase("clonar"); 
					if(!B_ClonarPadre) B_ClonarPadre = ((Atributo)Attr.get(i)).Nombre.equalsIgnoreCase("clonarpadre");
				}
				
				if(B_ClonarPadre)
				{
					NodoAClonar = Nodo.getPadre();
				}
				
				// Cloning runs only once per node. ArrPlantilla.length - 1 copies are made, so
				// with 3 templates the clones get "_0" and "_1" and the original stays as the
				// first.
				if(!Nodo.isFueClonado() && (B_Clonar || B_ClonarPadre))
				{
					for (int i = 0; i < (ArrPlantilla.length -1) ; i++)
					{
						NodoXML NodoTMP = Clonar(NodoAClonar, "_"+(i));
						ListXML.add(NodoTMP);
					}
					
					// Only a node cloned itself takes its attributes; with clonarpadre the parent
					// keeps its own.
					if(!B_ClonarPadre)
						NodoAClonar.setAtributos(Nodo.getAtributos());
				}
			}

		} catch (Exception e) {
			
		}
	}
	  
	/**
	 * Only values wrapped in braces get the suffix, so "{x}" with "_1" becomes "{x}_1" and "abc"
	 * is left unchanged.
	 */
	public String ValidarGrupo(String Valor, String Grupo)
	{
		if (Valor.length() > 0 && Valor.charAt(0) == '{' && Valor.charAt(Valor.length() - 1) == '}')
		{
			Valor += Grupo;
		}
		return Valor;
	}
	
	/**
	 * Marks the source node as cloned and registers the clone in its Clones list. The clone is
	 * attached to the same parent and drops the "clonar" attribute, though "clonarpadre" is kept.
	 */
	public NodoXML Clonar(NodoXML Nodo, String Grupo)
	{
		Nodo.setFueClonado(true);
		
		NodoXML NodoClon = new NodoXML(Nodo.getNombre(), Nodo.getAtributos(), ValidarGrupo(Nodo.getValor(), Grupo));
		Nodo.Clones.add(NodoClon);
		
		NodoClon.setPadre(Nodo.getPadre());
		ArrayList Att = Nodo.getAtributos(); 
		ArrayList AttClon = new ArrayList();
		
		for (int ii = 0; ii < Att.size(); ii++) {
			if (!((Atributo)Att.get(ii)).Nombre.equalsIgnoreCase("clonar"))
				AttClon.add(new Atributo(((Atributo)Att.get(ii)).Nombre, ValidarGrupo(((Atributo)Att.get(ii)).Valor, Grupo)));
		}
		
		NodoClon.setAtributos(AttClon);
		
		for (int i = 0; i < Nodo.Hijos.size(); i++)
		{
			NodoXML NodoHijo = (NodoXML) Nodo.Hijos.get(i);
			// Children are copied one level deep only, and the suffix is always appended here,
			// even when the value has no braces.
			NodoClon.Hijos.add(new NodoXML(NodoHijo.getNombre(),NodoHijo.getAtributos(),NodoHijo.getValor()+Grupo));
		}
		
		return NodoClon;
	}
	
	
}
