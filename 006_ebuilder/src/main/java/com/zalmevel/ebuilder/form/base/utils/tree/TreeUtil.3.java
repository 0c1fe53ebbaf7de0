package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService{

	public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

	@Autowired
	private EbFormRuntimeRPCService ebFormRuntimeService;



	public List<WeaTreeNode> getNextLevelData(List<WeaTreeNode> tlist, List<Map<String,Object>> nextLevelNodes,String detailid,String supid,String supPrimaryKey, String supPrimaryKeyType, String supObjId,boolean isSelectField,DataSource subDataSource) {
		// Copy this bean's properties into a runtime context handed to the RPC service
		EbTreeRuntimeContext context = new EbTreeRuntimeContext();
		BeanUtils.copyProperties(this,context);
		context.setRefreshFilter(refreshFilter.get());
		List<WeaTreeNode>  childrenTreeNodes = new ArrayList<>();
		Map<String, Object> selectFieldActions=new HashMap<>();
		String iconPath = "";
		int index = 0;
		String selectNid = "";
		// Each call gets the list returned by the previous call, so every next-level node config
		// builds on the accumulated tree list rather than a fresh one.
		for (Map<String,Object> nextLevelNode:nextLevelNodes) {
			tlist = ebFormRuntimeService.getNextLevelTreeNode(context,tlist,nextLevelNode,detailid,supid,supPrimaryKey,supPrimaryKeyType,supObjId,isSelectField,subDataSource);
			String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));
			if (isSelectField&& Util.isNotEmpty(tlist)){
				if ("true".equals(enableSelectGroup) && !"-1".equals(detailid)&& !"-1".equals(supid)){
					for (int i=0;i<tlist.size();i++){
						String[] ids = tlist.get(i).getId().split("_");
						Map<String, Object> customParams = tlist.get(i).getCustomParameters();
						// A node whose second id segment is "-1" is treated as the ungrouped
						// bucket: its children are pulled out and the node itself is removed so
						// they can be merged into one group.
						if ("-1".equals(ids[1])){
							childrenTreeNodes.addAll(tlist.get(i).getChildren());
							iconPath = Util.null2String(tlist.get(i).getIcon());
							index++;
							selectFieldActions = (Map<String, Object>)Optional.ofNullable(customParams.get("actions")).orElse(new HashMap<>());
							// Removing at i then breaking right away keeps the loop from skipping
							// the element that shifts into slot i.
							tlist.remove(i);
							// After the first bucket, selectNid is already set, so a second bucket
							// turns the merged id into the generic "-1_-1_selectField" instead of
							// one prefixed by a source id.
							if (Util.isNotEmpty(selectNid)){
								selectNid = "-1_-1_selectField";
								break;
							}
							 selectNid = ids[0]+"_-1_selectField";
							break;
						}
					}
				}
			}

		}
		// The merged "ungrouped" node is added only when buckets yielded children and other nodes
		// remain in the list.
		if (Util.isNotEmpty(childrenTreeNodes)&&Util.isNotEmpty(tlist)){
			WeaTreeNode weaTreeNode = new WeaTreeNode();
			weaTreeNode.setId(selectNid);
			weaTreeNode.setTitle(SystemEnv.getHtmlLabelName(92003L,"未分组"));
			weaTreeNode.setContent(SystemEnv.getHtmlLabelName(92003L,"未分组"));
			Map<String, Object> customParameters = new HashMap<>();
			// Actions are carried over only when exactly one bucket was merged; with several,
			// their actions would conflict, so none are set.
			if (index ==1){
				customParameters.put("actions",selectFieldActions);
			}
			weaTreeNode.setCustomParameters(customParameters);
			weaTreeNode.setIsLeaf(false);
			weaTreeNode.setIcon(iconPath);
			weaTreeNode.setChildren(childrenTreeNodes);
			tlist.add(weaTreeNode);
		}
		return tlist;
	}

	// Not implemented here; always returns null.
	public List<WeaTreeNode> getNextLevelTreeNode(List<WeaTreeNode> tlist, Map<String,Object> nextLevelNode,String detailid,String supid,String supPrimaryKey, String supPrimaryKeyType, String supObjId,boolean isSelectField) {
		return null;
	}

}
