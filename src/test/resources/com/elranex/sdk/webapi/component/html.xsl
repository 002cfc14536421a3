<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML page of the test's component renderer: the component's name and icon, and one input per parameter. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="no"/>
  <xsl:template match="/Rendering">
    <form><img src="{Component/@icon}"/><b><xsl:value-of select="Component/@name"/></b> (<xsl:value-of select="Context/@User"/>)<br/>
      <xsl:for-each select="Component/Parameter">
        <xsl:value-of select="@name"/>: <input type="text" name="{@name}" value="{@value}"/><br/>
      </xsl:for-each>
    </form>
  </xsl:template>
</xsl:stylesheet>
