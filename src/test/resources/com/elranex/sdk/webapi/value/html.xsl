<?xml version="1.0" encoding="UTF-8"?>
<!-- HTML of the test's value renderer: a short one-line value in a text field, any other in a text area. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="no"/>
  <xsl:template match="/Rendering">
    <xsl:choose>
      <xsl:when test="Value/@quickValue"><input type="text" name="v" value="{Value/@quickValue}"/></xsl:when>
      <xsl:otherwise><textarea name="v"><xsl:value-of select="normalize-space(Value)"/></textarea></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
