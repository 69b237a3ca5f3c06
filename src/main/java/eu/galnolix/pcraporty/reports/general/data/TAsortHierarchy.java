/*
 * Builds an in-memory assortment tree once, in the constructor, from every TAsortParent row, and
 * answers parent, child and descendant queries from two maps kept in step. Each row appends its id
 * to its parent's child list and records that parent. Database changes made after construction are
 * not seen.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TAsortParent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TAsortHierarchy implements Serializable {

		private static final long serialVersionUID = -7921844963471242910L;
		
        //klucze to id biezacego asortymentu i na liscie id asortymentow bezposrednio mu podleglych
        protected Map<Object,List<Object>> parent2Children = new HashMap<Object, List<Object>>();
        
        //klucze to id biezacego asortymentu i id asortymentu bedacego jego bezposrednim rodzicem
        protected Map<Object,Object> child2Parent = new HashMap<Object, Object>();
        
        protected TJPADatabase db = null;
        
        public TAsortHierarchy(TJPADatabase db){
            this.db = db;
            createAsortHierarchy();
        }
        
        /**
         * Rows sharing a parent append to one list in row order; the list is created the first
         * time that parent appears.
         */
        protected void createAsortHierarchy(){
            List<Object> auxList = null;
            
            List<TAsortParent> auxH = db.getEntityList(TAsortParent.class, null, null);
            
            for(TAsortParent p:auxH){
                
                if(!parent2Children.containsKey(p.getParentAsId())){
                    auxList = new ArrayList<Object>();
                    parent2Children.put(p.getParentAsId(),auxList);
                }
                
                auxList = parent2Children.get(p.getParentAsId());
                
                auxList.add(p.getId());
                child2Parent.put(p.getId(), p.getParentAsId());
            }//for
        }//createAsortHierarchy()
        
        public boolean hasChildren(Object id){//czy ma dzieci
            return parent2Children.containsKey(id);
        }
        
        /**
         * Any id that never appears as a child counts as a root, including ids absent from the
         * hierarchy.
         */
        public boolean isRoot(Object id){//czy podany id jest korzeniem
            return !child2Parent.containsKey(id);
        }
        
        public Object getParentId(Object id){
            
            if(isRoot(id))
                return null;
            
            return child2Parent.get(id);
            
        }
        
        /**
         * Returns the direct children first, then each child's descendants in turn: for A with
         * children B and C, and D under B, the result is [B, C, D]. The recursion ends only if the
         * links contain no cycle.
         */
        public List<Object> getAllDescendantIds(Object id){
            if(!hasChildren(id))
                return new ArrayList<Object>();
            
            List<Object> allDesc = new ArrayList<Object>();
            
            allDesc.addAll(parent2Children.get(id));
            
            for(Object c:parent2Children.get(id)){
                if(hasChildren(c)){
                	allDesc.addAll(getAllDescendantIds(c));
                }
            }
            
            return allDesc;
        }
        
        public List<Object> getChildrenIds(Object id){
        	if(!hasChildren(id)){
        		return new ArrayList<>();
        	}
        	// Returns a read-only view of the internal list; an id without children gets a new
        	// empty list instead.
        	return Collections.unmodifiableList(parent2Children.get(id));
        }
}
